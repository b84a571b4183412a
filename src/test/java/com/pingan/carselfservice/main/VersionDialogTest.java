/*
 * Each test sets the package versionName, builds Main, and waits until Main's version check fills
 * the static Main.VERSIONDATA. It then scans the activities Main started for a VersionDialog
 * Intent, whose extras updateState, versionCode and hintFlag decide what the dialog shows and
 * whether it closes at once. tearDown clears Main.EXIT_APP, which a forced update sets, so the
 * flag does not carry into later tests.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.carselfservice.util.VersionTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 服务器的版本答复与本地保存的版本数据比较 → 升级对话框（insurer_data.xml：最新 1.0，0.8 建议升级，0.9 强制升级） */
@RunWith(RobolectricTestRunner.class)
public class VersionDialogTest {
	private InsurerServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
	}

	@After
	public void tearDown() {
		Main.EXIT_APP = false;
		mServer.stop();
	}

	/** 以该版本号运行的 Main（Welcome 所开）做完版本检查；返回它打开的升级对话框，没有时为 null */
	private Intent versionCheck(String versionName) throws InterruptedException {
		// Changes the version Robolectric reports for this package, so Main reads it as the
		// running version.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = versionName;
		// Cleared so the loop below can tell when the check is done; a value left from an earlier
		// run would end the wait at once.
		Main.VERSIONDATA = null;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (int i = 0; i < 500 && Main.VERSIONDATA == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(Main.VERSIONDATA);
		Intent next;
		// Drains the queue of started activities, skipping Intents with no component or for other
		// screens, and returns the first VersionDialog Intent.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(VersionDialog.class.getName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void suggestedUpdateCanBeSilenced() throws Exception {
		Intent intent = versionCheck("0.8");
		// 0.8 gets the suggested state and the latest version 1.0.
		assertEquals(VersionTool.UPDATESTATE_SUGGEST, intent.getIntExtra("updateState", -1));
		assertEquals("1.0", intent.getStringExtra("versionCode"));
		VersionDialog dialog = Robolectric.buildActivity(VersionDialog.class, intent).setup().get();
		assertEquals("发现新版本，请升级", UserVerifyTest.text(dialog, R.id.main_versiondialog_hintMsgTxt));
		View noPrompt = dialog.findViewById(R.id.main_versiondialog_noPromptPBtn);
		assertEquals(View.VISIBLE, noPrompt.getVisibility());
		// No-prompt finishes the dialog without setting EXIT_APP, and the choice is saved for the
		// next check.
		noPrompt.performClick();
		assertTrue(dialog.isFinishing());
		assertFalse(Main.EXIT_APP);

		// 再次启动：本地已记下“不再提示”，对话框一打开就关闭
		intent = versionCheck("0.8");
		// The default true means a missing extra fails this check too.
		assertFalse(intent.getBooleanExtra("hintFlag", true));
		assertTrue(Robolectric.buildActivity(VersionDialog.class, intent).setup().get().isFinishing());
	}

	@Test
	public void forcedUpdateBlocksBackAndExitsTheApp() throws Exception {
		Intent intent = versionCheck("0.9");
		assertEquals(VersionTool.UPDATESTATE_MUST, intent.getIntExtra("updateState", -1));
		VersionDialog dialog = Robolectric.buildActivity(VersionDialog.class, intent).setup().get();
		assertEquals(dialog.getString(R.string.main_versiondialog_nextBtn_canceltext),
				UserVerifyTest.text(dialog, R.id.main_versiondialog_nextBtn));
		assertEquals(View.GONE, dialog.findViewById(R.id.main_versiondialog_noPromptPBtn).getVisibility());
		// onKeyDown returns true for Back, consuming it, and the dialog stays open.
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(dialog.isFinishing());

		// Update opens the appUploadUrl address with ACTION_VIEW and sets EXIT_APP.
		dialog.findViewById(R.id.main_versiondialog_updateAppBtn).performClick();
		Intent browser = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(dialog.getString(R.string.appUploadUrl), browser.getDataString());
		assertTrue(Main.EXIT_APP);
	}

	@Test
	public void latestVersionGetsNoDialog() throws Exception {
		// No dialog for 1.0, yet VERSIONDATA is filled with UPDATESTATE_NOUPDATE.
		assertNull(versionCheck("1.0"));
		assertEquals(VersionTool.UPDATESTATE_NOUPDATE, Main.VERSIONDATA.updateState);
	}
}
