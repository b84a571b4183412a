/*
 * Builds and shows alert dialogs chosen by an integer id. Every dialog has the same title and one
 * positive button. The showDialog overloads put a resource or string message into a Bundle under
 * DIALOG_MESSAGE and all end in the Bundle overload. That overload builds the dialog through
 * caerteDialog and shows it only if one was made. Ids 1 and 3 just dismiss, id 2 finishes the
 * current activity, and id 4 returns to Main and then finishes. For ids 2 and 4 the button casts
 * ctx to Activity, so ctx must be an Activity.
 */
package com.pingan.carselfservice.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.Main;

public class TipsDialog {

	/**
	 * Ids accepted by showDialog; any other value shows nothing.
	 */
	final public static int TIPSDIALOG_ALERT = 1;
	final public static int TIPSDIALOG_ALERT_FINICHACTIVITY = 2;
	final public static int TIPSDIALOG_ALERT_SDCARDNOTAVAILABLE = 3;
	final public static int TIPSDIALOG_ALERT_JUMPMAIN = 4;

	final public static String DIALOG_MESSAGE = "dialog_message";
	final public static String DIALOG_TITLE = "dialog_title";
	final public static String DIALOG_ICON = "dialog_icon";
	final public static String DIALOG_VIEWID = "dialog_viewid";
	final public static String DIALOG_VIEW = "dialog_view";

	// AlertDialog
	final public static String DIALOG_POSITIVEBUTTON_TEXT = "dialog_positive_text";
	final public static String DIALOG_POSITIVEBUTTON_LISTENER = "dialog_positive_listener";
	final public static String DIALOG_NEUTRALBUTTON_TEXT = "dialog_neutral_text";
	final public static String DIALOG_NEUTRALBUTTON_LISTENER = "dialog_neutral_listener";
	final public static String DIALOG_NEGATIVEBUTTON_TEXT = "dialog_negative_text";
	final public static String DIALOG_NEGATIVEBUTTON_LISTENER = "dialog_negative_listener";

	/**
	 * The message comes from the bundle's DIALOG_MESSAGE entry, which is null when absent. So
	 * showDialog(ctx, id) with no message only makes sense for id 3, whose text is a fixed
	 * resource.
	 */
	private static Dialog caerteDialog(final Context ctx, int id, Bundle bundle) {
		AlertDialog.Builder dialog = null;
		switch (id) {
		case TIPSDIALOG_ALERT: {
			String msg = bundle.getString(DIALOG_MESSAGE);
			dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(msg);
			dialog.setPositiveButton(R.string.tipsdialog_positive, null);
			break;
		}
		case TIPSDIALOG_ALERT_FINICHACTIVITY: {
			dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(bundle.getString(DIALOG_MESSAGE));
			// Not cancelable, so back cannot skip the finish; the button is the only way out.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.tipsdialog_positive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) ctx).finish();
						}
					});
			break;
		}
		case TIPSDIALOG_ALERT_SDCARDNOTAVAILABLE: {
			dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(R.string.tipsdialog_message_sdcardnotavailable);
			dialog.setPositiveButton(R.string.tipsdialog_positive, null);
			break;
		}
		case TIPSDIALOG_ALERT_JUMPMAIN: {
			dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(bundle.getString(DIALOG_MESSAGE));
			// Not cancelable, so leaving always goes through the jump back to Main.
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ctx, Main.class);
					// With CLEAR_TOP, if Main is already in the task, the activities above it are
					// closed rather than a second Main being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(intent);
					((Activity) ctx).finish();
				}
			});
			break;
		}
		default:
			break;
		}
		// unknown ids produce no dialog
		return dialog == null ? null : dialog.create();
	}

	/**
	 * Passes an empty bundle, so ids that read a message get null.
	 */
	public static void showDialog(Context ctx, int id) {
		Bundle bundle = new Bundle();
		showDialog(ctx, id, bundle);
	}

	public static void showDialog(Context ctx, int id, int redID) {
		// Resolves the string resource, then continues as the String overload does.
		showDialog(ctx, id, ctx.getString(redID));
	}

	public static void showDialog(Context ctx, int id, String messge) {
		Bundle bundle = new Bundle();
		bundle.putString(DIALOG_MESSAGE, messge);
		showDialog(ctx, id, bundle);
	}

	public static void showDialog(Context ctx, int id, Bundle bundle) {
		Dialog dialog = caerteDialog(ctx, id, bundle);
		// Null for ids with no matching case.
		if (dialog != null) {
			dialog.show();
		}

	}

}
