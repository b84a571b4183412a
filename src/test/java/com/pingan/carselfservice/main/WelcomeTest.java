/*
 * Runs the Welcome start screen against an InsurerServer and checks what it leaves for Main: the
 * version data in Main.VERSIONDATA and the stored user after the start checks. nextStarted idles
 * the main looper without moving the clock, so tests wait on real replies and not on Welcome's
 * timer. The cases are a start with no stored user, a server that takes connections but never
 * answers, a stored plate the server refuses, and a shared account file left by another app.
 * startWelcome also expects Welcome to finish once it opens the next screen.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.carselfservice.util.FileTool;
import com.pingan.carselfservice.util.SecretUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** 启动：Welcome 的用户数据与版本两步都有结果后进入 Main（不让 30 秒的计时走到） */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	static final String CERT = "440301198001011234";
	private InsurerServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
		// Cleared so each test sees the version data from its own start.
		Main.VERSIONDATA = null;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 主线程空转（时钟不动），直到界面打开下一个界面 */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds; idle() runs posted work but leaves timed
		// work queued, since the clock does not move.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		// Welcome opened nothing within the wait.
		throw new AssertionError("no screen opened");
	}

	/** 像 Welcome 的认证那样认证一辆车并存为当前用户 */
	static UserInfo storeUser(String carMark) throws Exception {
		UserInfo user = UserInfo.instance().init(RuntimeEnvironment.getApplication());
		user.addCarMark(ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", "", "car_mark", carMark,
				"certificate_no", CERT, "eid", ""), "13800138000", CERT, "");
		return user;
	}

	private Intent startWelcome() throws InterruptedException {
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent next = nextStarted(welcome);
		assertTrue(welcome.isFinishing());
		return next;
	}

	@Test
	public void startOpensMainWithItsButtons() throws Exception {
		Intent next = startWelcome();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// 版本检查的结果由 Welcome 交给 Main
		assertEquals("1.0", Main.VERSIONDATA.versionCode);

		Main main = Robolectric.buildActivity(Main.class, next).setup().windowFocusChanged(true).get();
		// Each id in this list must resolve to an ImageButton that is shown and has a width after
		// layout.
		for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 14 }) {
			ImageButton button = (ImageButton) main.findViewById(id);
			assertTrue(button.isShown() && button.getWidth() > 0);
		}
		// The latest dialog on Main is the location consent prompt.
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(consent.isShowing());
		assertEquals(mApp.getString(R.string.location_message),
				((TextView) consent.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void slowRepliesAreWaitedForBeforeMainOpens() throws Exception {
		// 收下连接却不作答的服务器：回复要等它关闭才以失败到来
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// The request URL is saved in the default preferences and reloaded through
		// G.setRequestURL, so Welcome's requests go to the silent socket.
		android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit()
				.putString(G.REQUESTURL_KEY, "http://127.0.0.1:" + silent.getLocalPort()).commit();
		G.setRequestURL(mApp);
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().windowFocusChanged(true).get();
		// Two seconds of simulated time pass with no reply, and Welcome must not move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// Closing the socket fails the pending request, and that failure still counts as a result,
		// so Main opens.
		silent.close();
		assertEquals(Main.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void plateTheServerRefusesIsRemovedAtStart() throws Exception {
		UserInfo user = storeUser("粤B12345");
		// A car the server does not verify is put into the list and saved without verification.
		user.getCarMarkList().add(new CarMarkInfo("", "P44039999", "粤B99999"));
		user.notifySaveLocData();

		startWelcome();
		user = UserInfo.instance().init(mApp);
		// The start check removes the refused car and keeps the verified one with its two
		// policies.
		assertEquals(1, user.getCarMarkList().size());
		assertEquals("粤B12345", user.getCarMarkList().get(0).carMark);
		assertEquals("P44030001,P44030002", user.getAllPolicyID());
		assertTrue(user.getUserIsVerify());
	}

	@Test
	public void sharedAccountBecomesTheUserAtStart() throws Exception {
		// 同一厂商另一个应用留下的公共账户
		JSONObject account = new JSONObject().put("phone", "13900139000").put("car_mark", "粤B67890")
				.put("source", "com.pingan.carinsure").put("certificate_list",
						new JSONArray().put(new JSONObject().put("certificate_type", "1").put("certificate_no", CERT)));
		// The path is external storage plus two string resources, and the content is encrypted
		// with SecretUtil before it is written.
		String dir = Environment.getExternalStorageDirectory() + mApp.getString(R.string.common_account_path);
		new java.io.File(dir).mkdirs();
		FileTool.writeFileData(dir + mApp.getString(R.string.common_account_name), SecretUtil.secretEncrypt(account.toString()));

		startWelcome();
		UserInfo user = UserInfo.instance().init(mApp);
		assertTrue(user.getUserIsVerify());
		assertEquals(CERT, user.certificateNo);
		assertEquals("13900139000", user.reportMobile);
		assertEquals("粤B67890", user.lastVerfiyCar.carMark);
		// The account's plate 粤B67890 with CERT gives policy P44030003, and isCombine returns a
		// shared account for the now verified user.
		assertEquals("P44030003", user.getAllPolicyID());
		assertNotNull(user.isCombine(mApp));
	}
}
