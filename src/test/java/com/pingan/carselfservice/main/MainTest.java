/*
 * Taps home screen buttons against an InsurerServer, with external storage reported as mounted.
 * tap clicks a button and runs the main looper. For every id except 1 it checks that the notice
 * dialog is showing and dismisses it with its cancel button, then returns the next started intent.
 * The first test walks a table of buttons for a stored, location-allowed user. For buttons with a
 * reply field, it clears that static field before the tap and afterwards checks the reply code
 * "00" and the user's case id. The other tests send an unverified user to UserVerify and follow
 * button 9 to SplashActivity and then LoginAvtivity.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.paframe.util.PAHashMap;

import cw.cex.ui.LoginAvtivity;
import cw.cex.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 主页的按钮：先出通知（“稍后下载”继续），需要时先认证，再带着回复的数据进各自的界面 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static Main startMain() {
		// Delivers window focus after setup, as a shown screen would receive it, before any button
		// is tapped.
		return Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
	}

	/** 点主页按钮；除报案外先出通知，点“稍后下载”继续；返回打开的界面 */
	private static Intent tap(Main main, int id) throws InterruptedException {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (id != 1) {
			Dialog notice = ShadowDialog.getLatestDialog();
			assertTrue(notice.isShowing());
			notice.findViewById(R.id.cancel_button).performClick();
		}
		return WelcomeTest.nextStarted(main);
	}

	@Test
	public void eachButtonReachesItsScreenWithItsData() throws Exception {
		// A stored plate and allowed location let the buttons reach their screens without
		// verification or location prompts.
		WelcomeTest.storeUser("粤B12345");
		DefaultSharedPreferences.setIsAllowLocation(RuntimeEnvironment.getApplication());
		Main main = startMain();
		// 按钮 id、界面、界面读取的回复（静态字段）、回复里本用户的数据；“我的爱车”(9) 见下一个测试
		Object[][] buttons = { { 1, CallReportCase.class }, { 2, TaskList.class, "DATALIST", "R2013001" },
				{ 3, Currentorder.class, "ORDERDATA", "S2013001" }, { 4, PersonInjure.class, "PRESONINJUREDATA", "IR2013001" },
				{ 5, MaterialSupplementList.class, "DATALIST", "R2013004" },
				{ 6, QueryClaimCaseList.class, "QUERYCLAIMCASELISTDATA", "R2013003" }, { 7, NetAddress.class },
				{ 10, Suggestion.class }, { 11, UserSetting.class }, { 14, MoreApp.class } };
		for (Object[] b : buttons) {
			// 本次运行尚未认证：需要认证的按钮先静默认证
			Main.USERNONOTVALID = false;
			Class<?> screen = (Class<?>) b[1];
			if (b.length > 2) {
				// Clearing the field first means a non-null reply afterwards must have come from
				// this tap.
				screen.getField((String) b[2]).set(null, null);
			}
			Intent next = tap(main, (Integer) b[0]);
			// The message names the button id so a failure shows which row of the table broke.
			assertEquals("button " + b[0], screen.getName(), next.getComponent().getClassName());
			if (b.length > 2) {
				PAHashMap<?, ?> reply = (PAHashMap<?, ?>) screen.getField((String) b[2]).get(null);
				// Every reply read by a screen must carry code "00" under /packet/code.
				assertEquals("00", reply.getStringBykey("/packet/code"));
				assertTrue("button " + b[0], reply.toString().contains((String) b[3]));
			}
		}
	}

	@Test
	public void unverifiedUserIsSentToVerificationFirst() throws Exception {
		Main main = startMain();
		// No user is stored in this test, so the case-list button opens UserVerify instead of
		// TaskList.
		Intent next = tap(main, 2);
		assertEquals(UserVerify.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void telematicsButtonReachesTheModuleLogin() throws Exception {
		Main main = startMain();
		Intent splash = tap(main, 9);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertEquals(LoginAvtivity.class.getName(), WelcomeTest.nextStarted(activity).getComponent().getClassName());
	}
}
