/*
 * Drives the entry, login, registration and password-reset screens end to end under Robolectric
 * against the local test server mServer. Each test builds its first screen and fills fields
 * through type or submit, then clicks. It reaches the next screen with follow. Answers that arrive
 * off the main thread are awaited with waitFor, and refusals are read through popupTitle or the
 * latest toast. Registration and password reset share verifyPhone, which ends on the set-password
 * screen, and setPassword, which ends back on the login screen. Accounts 100001 and 100002 log in
 * with password 123456.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IConnectionDirector;
import cw.cex.logical.Packet;
import cw.cex.ui.util.MD5Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginAvtivityTest extends CexServerTestBase {

	/**
	 * The cast requires the view with this id to be an EditText; any other widget throws
	 * ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the same activity so a call can be passed straight into follow, and it can be reused
	 * for another attempt on the same screen.
	 */
	private static LoginAvtivity submit(LoginAvtivity login, String user, String password) {
		type(login, R.id.LOGINID, user);
		type(login, R.id.LOGINPASSWORD, password);
		login.findViewById(R.id.loginOK).performClick();
		return login;
	}

	@Test
	public void entryGoesToLoginThenLoggedInUserGoesHome() throws Exception {
		// With no user logged in yet, the splash screen forwards to the login screen.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		LoginAvtivity login = follow(splash, LoginAvtivity.class);
		// A successful login of 100001 with 123456 leads on to the home screen.
		follow(submit(login, "100001", "123456"), MainActivity.class);
		assertEquals("100001", CEXContext.getCurrentCexNumber());
		// The session ID the connection received is also saved as a decimal string in the user's
		// preference main_sessionID, so both must match.
		assertEquals(String.valueOf(CEXContext.getConnectionDirector("100001").getSessionID()),
				CEXContext.getPreference("100001").getPreference("main_sessionID").getValue());
		assertTrue(CEXContext.getConnectionDirector("100001").getSessionID() != 0);
		assertEquals("0755", CEXContext.getConnectionDirector("100001").getSubCenterID());
		assertTrue(mServer.isOnline("100001"));

		// After a successful login the user is auto-logged-in, so a fresh splash goes straight to
		// the home screen.
		follow(Robolectric.setupActivity(SplashActivity.class), MainActivity.class);
		// 自动登录的用户：入口重新连接
		CEXContext.getConnectionDirector("100001").stop();
		follow(Robolectric.setupActivity(SplashActivity.class), MainActivity.class);
		// Waiting for STATE_LOGIN shows that the splash restarted the stopped director rather than
		// only showing the home screen.
		waitFor(() -> CEXContext.getConnectionDirector("100001").getConnectionState() == IConnectionDirector.STATE_LOGIN);
	}

	@Test
	public void refusedLoginsShowWhy() throws Exception {
		// An existing user with a wrong password gets the plain login-failed title.
		final LoginAvtivity login = submit(Robolectric.setupActivity(LoginAvtivity.class), "100001", "654321");
		waitFor(() -> login.getString(R.string.login_fails).equals(popupTitle()));
		// A refused login must not leave the user online on the server.
		assertFalse(mServer.isOnline("100001"));
		// 没有这个用户：显示服务器给的失败码
		submit(login, "999999", "123456");
		// For an unknown user the title is the failed-login string with the server's code
		// appended, here 0x01.
		waitFor(() -> (login.getString(R.string.start_longin_failed) + "0x01").equals(popupTitle()));

		// 同一账号已在另一台设备上登录
		Socket other = new Socket("127.0.0.1", mServer.getPort());
		// Logs 100002 in from a raw socket, with the password MD5-hashed as the app sends it. The
		// packet is encoded and written as one newline-terminated UTF-8 line.
		other.getOutputStream().write((new Packet("login", 1).add("user", "100002").add("password", MD5Tool.md5("123456"))
				.add("session", 0).add("version", "1").encode() + "\n").getBytes("UTF-8"));
		// Blocks until the server answers, so 100002 is online before the app tries the same
		// account.
		new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8")).readLine();
		submit(login, "100002", "123456");
		waitFor(() -> login.getString(R.string.main_already_login).equals(popupTitle()));
		other.close();
	}

	@Test
	public void unansweredLoginTimesOutAndStopsThatUsersConnection() throws Exception {
		// Port 0 picks a free loopback port, and the backlog of 5 lets the app's connect succeed.
		// The socket is never accepted, so the login is never answered.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		CEXContext.getGlobalConfig().setServerPort(silent.getLocalPort());
		final LoginAvtivity login = submit(Robolectric.setupActivity(LoginAvtivity.class), "100001", "123456");
		// Waiting for STATE_CONNECTING ensures the login attempt is under way before simulated
		// time is advanced.
		waitFor(() -> CEXContext.getConnectionDirector("100001").getConnectionState() == IConnectionDirector.STATE_CONNECTING);
		// Runs the main looper's clock 25 seconds ahead so the app's timeout fires without real
		// waiting.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		assertEquals(login.getString(R.string.login_fails), popupTitle());
		// The timeout also stops this user's connection director instead of leaving it connecting.
		assertEquals(IConnectionDirector.STATE_STOPPED, CEXContext.getConnectionDirector("100001").getConnectionState());
		silent.close();
	}

	/** 取验证码、填入、下一步，到设置密码的界面 */
	private SetLoginPasswdActivity verifyPhone(final BindingPhoneActivity binding, String phone) throws Exception {
		// The phone number is typed before the verify button is pressed, which asks the server to
		// send a code for it.
		type(binding, R.id.phone_no_et, phone);
		binding.findViewById(R.id.verify_btn).performClick();
		// The next-step button becomes enabled once a code has been requested.
		waitFor(() -> binding.findViewById(R.id.binding_btn).isEnabled());
		// 验证码不对：提示，留在这个界面
		type(binding, R.id.verify_code_et, "000000".equals(mServer.getSmsCode(phone)) ? "111111" : "000000");
		binding.findViewById(R.id.binding_btn).performClick();
		waitFor(() -> binding.getString(R.string.verify_code_error).equals(popupTitle()));
		// The code the server generated for this phone is then typed correctly.
		type(binding, R.id.verify_code_et, mServer.getSmsCode(phone));
		binding.findViewById(R.id.binding_btn).performClick();
		return follow(binding, SetLoginPasswdActivity.class);
	}

	/**
	 * Enters the same password in both fields so the matching check passes, and returns the login
	 * screen that follows.
	 */
	private static LoginAvtivity setPassword(SetLoginPasswdActivity set, String password) throws Exception {
		type(set, R.id.passwd_et, password);
		type(set, R.id.con_passwd_et, password);
		set.findViewById(R.id.finish_register_btn).performClick();
		return follow(set, LoginAvtivity.class);
	}

	@Test
	public void registerByPnSnThenPhoneThenPasswordAndLogInWithIt() throws Exception {
		// Seeds a device whose PN/SN pair maps to user number 100003.
		mServer.addDevice("PN0003", "SN0003", "100003");
		LoginAvtivity login = Robolectric.setupActivity(LoginAvtivity.class);
		login.findViewById(R.id.register_btn).performClick();
		BindingSelectTypeActivity select = follow(login, BindingSelectTypeActivity.class);
		select.findViewById(R.id.input_btn).performClick();
		InputBindingActivity input = follow(select, InputBindingActivity.class);
		type(input, R.id.pn_no_et, "PN0003");
		// SN 与 PN 不配：找不到设备
		type(input, R.id.sn_no_et, "SN0004");
		input.findViewById(R.id.binding_btn).performClick();
		waitFor(() -> input.getString(R.string.nofound_device_ID).equals(popupTitle()));
		type(input, R.id.sn_no_et, "SN0003");
		input.findViewById(R.id.binding_btn).performClick();
		BindingPhoneActivity binding = follow(input, BindingPhoneActivity.class);
		// The user number found for the device travels to the phone-binding screen as the
		// CEXNUNBER extra.
		assertEquals("100003", binding.getIntent().getStringExtra(CaptureActivity.CEXNUNBER));

		LoginAvtivity again = setPassword(verifyPhone(binding, "13800000003"), "654321");
		// After registration the login screen opens with the bound phone number pre-filled as the
		// login ID.
		assertEquals("13800000003", ((TextView) again.findViewById(R.id.LOGINID)).getText().toString());
		type(again, R.id.LOGINPASSWORD, "654321");
		again.findViewById(R.id.loginOK).performClick();
		follow(again, MainActivity.class);
		assertTrue(mServer.isOnline("100003"));
	}

	@Test
	public void scannedCodeRegistersTheDevice() throws Exception {
		mServer.addDevice("860000000000004", "898600000004", "100004");
		BindingSelectTypeActivity select = Robolectric.setupActivity(BindingSelectTypeActivity.class);
		select.findViewById(R.id.erweima).performClick();
		// The scan button must launch CaptureActivity; its result is fed back by hand below.
		Intent scan = shadowOf(select).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Simulates a successful scan; the planarcode extra holds bracketed IMEI and ICCID fields
		// that match the device seeded above.
		shadowOf(select).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("planarcode", "[IMEI:860000000000004][ICCID:898600000004]"));
		BindingPhoneActivity binding = follow(select, BindingPhoneActivity.class);
		assertEquals("100004", binding.getIntent().getStringExtra(CaptureActivity.CEXNUNBER));

		// 已注册的设备不再注册
		final BindingSelectTypeActivity second = Robolectric.setupActivity(BindingSelectTypeActivity.class);
		second.findViewById(R.id.erweima).performClick();
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("planarcode", "[IMEI:860000000000004][ICCID:898600000004]"));
		waitFor(() -> second.getString(R.string.device_already_register).equals(popupTitle()));
	}

	@Test
	public void forgottenPasswordIsResetThroughTheBoundPhone() throws Exception {
		// The reset flow needs a phone already bound to 100001 on the server.
		mServer.bindPhone("100001", "13800000001");
		LoginAvtivity login = Robolectric.setupActivity(LoginAvtivity.class);
		login.findViewById(R.id.forget_pwd_btn).performClick();
		SetLoginPasswdActivity set = verifyPhone(follow(login, BindingPhoneActivity.class), "13800000001");

		// 六位数字，两次相同
		type(set, R.id.passwd_et, "65432");
		type(set, R.id.con_passwd_et, "65432");
		set.findViewById(R.id.finish_register_btn).performClick();
		// A five-digit password is rejected first, with a toast, before the two entries are
		// compared.
		assertEquals(set.getString(R.string.password_must_6), ShadowToast.getTextOfLatestToast());
		type(set, R.id.con_passwd_et, "654320");
		set.findViewById(R.id.finish_register_btn).performClick();
		// With six digits but differing entries, the mismatch toast is shown instead.
		assertEquals(set.getString(R.string.input_pwd_inconformity), ShadowToast.getTextOfLatestToast());

		setPassword(set, "654321");
		// The new password has reached the server, not just the local screen.
		assertTrue(mServer.checkPassword("100001", "654321"));
	}
}
