/*
 * Keeps one location-permission flag in the app's default shared preferences and shows the dialog
 * that asks the user for it. The flag reads false until setIsAllowLocation stores true, and
 * nothing here sets it back. The dialog writes nothing itself; what happens on allow is up to the
 * listener the caller passes in.
 */
package com.pingan.carselfservice.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pingan.carselfservice.R;

public class DefaultSharedPreferences {
	public static String ISALLOWLOCATION = "isAllowLocation";

	public static boolean getIsAllowLocation(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Defaults to false, so a fresh install counts as not allowed.
		return prefs.getBoolean(ISALLOWLOCATION, false);
	}

	//allow Location
	public static boolean setIsAllowLocation(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		android.content.SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(ISALLOWLOCATION, true);
		// commit writes synchronously and its success result is handed back to the caller.
		return edit.commit();
	}

	public static void showLocationDialog(Context ctx, int messageId, 
			DialogInterface.OnClickListener positiveButtonOnClickListener) {
		AlertDialog.Builder locationDialog = new AlertDialog.Builder(ctx);
		// Not cancelable, so the user must pick a button; the refuse button has a null listener
		// and only dismisses.
		locationDialog.setCancelable(false);
		locationDialog.setTitle(R.string.tipsdialog_title);
		locationDialog.setMessage(messageId);
		locationDialog.setNegativeButton(R.string.location_negative_refuse, null);
		locationDialog.setPositiveButton(R.string.location_positive_allow, positiveButtonOnClickListener);
		locationDialog.show();
	}

}
