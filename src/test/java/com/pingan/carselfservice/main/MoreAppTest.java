/*
 * Checks MoreApp's list of other apps. Tapping a row launches the app when its package is
 * installed; otherwise the screen asks first, then opens a download link with ACTION_VIEW. tap
 * builds the row view through the adapter, because performItemClick needs a view, and idles the
 * main looper so posted work runs before the assertions.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.pingan.carselfservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {

	private static void tap(MoreApp activity, int row) {
		ListView list = (ListView) activity.findViewById(R.id.main_materialsupplementlist_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installedAppIsLaunched() {
		MoreApp activity = Robolectric.buildActivity(MoreApp.class).setup().get();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.pingan.insurance.uncar";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Registered with the shadow package manager before the tap, so the screen finds row 1's
		// package installed.
		shadowOf(activity.getPackageManager()).installPackage(info);

		tap(activity, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.pingan.insurance.uncar", intent.getComponent().getPackageName());
		assertEquals("com.pingan.insurance.uncar.activity.LoadingActivity", intent.getComponent().getClassName());
		// An installed app starts directly, with no dialog shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void missingAppIsOfferedForDownload() {
		MoreApp activity = Robolectric.buildActivity(MoreApp.class).setup().get();
		tap(activity, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing starts until the dialog's positive button is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// 这台手机没有系统自带的浏览器：交给任何能打开链接的应用
		assertNull(intent.getComponent());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.carservice.example/car_owner_service/download_index/get_android_apk?popularize=1",
				intent.getDataString());
	}
}
