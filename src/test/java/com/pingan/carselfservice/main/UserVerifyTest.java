/*
 * Covers the UserVerify form and the PolicyIdGuide scan flow against an InsurerServer, and
 * supplies the static helpers the other screen tests in this document import. setUp resets
 * CSSApplication.APPISKILL and Main.USERNONOTVALID, which a successful verification sets, then
 * points the app at the server and reloads UserInfo. Replies arrive while the test sleeps, so
 * tests that wait for one poll with tipAfterReply, sleeping and idling the main looper until a
 * shown tip appears. The form verifies by plate, or by policy id after its policy button is
 * pressed, and the guide returns a scanned or hand-entered policy to the form.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import cw.cex.ui.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserVerifyTest {
	/**
	 * Accepted by the server data for plates 粤B12345 and 粤B67890 and refused for 粤A11111.
	 */
	static final String CERT = "440301198001011234";
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		Main.USERNONOTVALID = false;
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
		UserInfo.instance().init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 主线程空转到请求回复后弹出提示框（不是等待框），返回其文字 */
	static String tipAfterReply() throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds of waiting.
		for (int i = 0; i < 500 && tip() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(tip()).getMessage().toString();
	}

	/**
	 * A dismissed dialog or a ProgressDialog counts as no tip, so callers do not mistake the
	 * waiting spinner for the reply.
	 */
	static AlertDialog tip() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static UserVerify open(Intent intent) {
		return Robolectric.buildActivity(UserVerify.class, intent).setup().get();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void plateVerifiedStoresTheCarAndTheTipLeadsToMain() throws Exception {
		// Main.userSetting() 以无附加数据的 Intent 打开
		UserVerify uv = open(new Intent());
		assertEquals(View.VISIBLE, uv.findViewById(R.id.main_userverify_carNumLayout).getVisibility());
		type(uv, R.id.main_userverify_identityNumEdit, CERT);
		// Full-width digits and a lower-case letter are typed; the stored plate 粤B12345 shows the
		// form converts them before sending.
		type(uv, R.id.main_userverify_carNumEdit, "粤ｂ１２３４５");
		type(uv, R.id.main_userverify_reportMobileEdit, "13800138000");
		uv.findViewById(R.id.main_userverify_verifyBtn).performClick();
		assertEquals(uv.getString(R.string.main_userSetting_modifyMobilePhoneDialog_message), tipAfterReply());
		// setUp cleared this flag, so true here comes from the successful verification.
		assertTrue(Main.USERNONOTVALID);

		UserInfo user = UserInfo.instance().init(uv);
		assertTrue(user.getUserIsVerify());
		assertEquals("13800138000", user.reportMobile);
		assertEquals("粤B12345", user.lastVerfiyCar.carMark);
		assertEquals("P44030001,P44030002", user.getAllPolicyID());

		// OK on the tip opens Main with FLAG_ACTIVITY_CLEAR_TOP and finishes the form.
		tip().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toMain = next(uv);
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(uv.isFinishing());
	}

	@Test
	public void refusedVerificationShowsTheErrorAndKeepsMainsGateShut() throws Exception {
		UserVerify uv = open(new Intent());
		type(uv, R.id.main_userverify_identityNumEdit, CERT);
		type(uv, R.id.main_userverify_carNumEdit, "粤A11111");
		uv.findViewById(R.id.main_userverify_verifyBtn).performClick();
		// The server's refusal text is shown as given, and neither the Main flag nor the stored
		// user changes.
		assertEquals("证件号码与车牌号或保单号不符", tipAfterReply());
		assertFalse(Main.USERNONOTVALID);
		assertFalse(UserInfo.instance().init(uv).getUserIsVerify());
	}

	@Test
	public void formRulesStopTheRequest() {
		// Each click shows the first failing rule in turn: no certificate, a 10-character
		// certificate, no plate, then in policy mode the rejected policy P44030001, then a 7-digit
		// mobile; no ProgressDialog was shown, so none of these clicks reached the server.
		UserVerify uv = open(new Intent());
		View verify = uv.findViewById(R.id.main_userverify_verifyBtn);
		verify.performClick();
		assertEquals(uv.getString(R.string.main_userSetting_verifyDialog_identieyNum_message), shadowOf(tip()).getMessage());
		type(uv, R.id.main_userverify_identityNumEdit, "4403011980");
		verify.performClick();
		assertEquals(uv.getString(R.string.main_userSetting_verifyDialog_identieyNum_lenghtError_message), shadowOf(tip()).getMessage());
		type(uv, R.id.main_userverify_identityNumEdit, CERT);
		verify.performClick();
		assertEquals(uv.getString(R.string.main_userverify_verifyDialog_carMark_message), shadowOf(tip()).getMessage());
		uv.findViewById(R.id.main_userverify_policyIdVerifyBtn).performClick();
		type(uv, R.id.main_userverify_policyIdEdit, "P44030001");
		verify.performClick();
		assertEquals(uv.getString(R.string.main_userverify_verifyDialog_policyId_message), shadowOf(tip()).getMessage());
		type(uv, R.id.main_userverify_policyIdEdit, "10440300900000000001");
		type(uv, R.id.main_userverify_reportMobileEdit, "1380013");
		verify.performClick();
		assertEquals(uv.getString(R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage), shadowOf(tip()).getMessage());
		assertFalse(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
	}

	@Test
	public void scannedPolicyCodeComesBackToTheFormAndIsVerified() throws Exception {
		UserVerify uv = open(new Intent());
		type(uv, R.id.main_userverify_identityNumEdit, "440301199003033456");
		uv.findViewById(R.id.main_userverify_policyIdVerifyBtn).performClick();
		// The scan button finishes the form; the Intent it starts is passed unchanged to
		// PolicyIdGuide.
		uv.findViewById(R.id.main_userverify_policyIdImgBtn).performClick();
		Intent toGuide = next(uv);
		assertTrue(uv.isFinishing());

		PolicyIdGuide guide = Robolectric.buildActivity(PolicyIdGuide.class, toGuide).setup().get();
		guide.findViewById(R.id.main_policyidguide_scanBtn).performClick();
		Intent toScanner = next(guide);
		assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
		// The scanner returns code DZ0201; the guide resolves it through a request and finishes on
		// success, so the loop waits up to about five seconds.
		shadowOf(guide).receiveResult(toScanner, Activity.RESULT_OK, new Intent().putExtra("result", "DZ0201"));
		for (int i = 0; i < 500 && !guide.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent back = next(guide);
		// The extra class set to PolicyIdGuide's class string makes the form reopen in policy
		// mode, with the policy id and the certificate number filled in.
		assertEquals(PolicyIdGuide.class.toString(), back.getStringExtra("class"));

		uv = open(back);
		assertEquals(View.VISIBLE, uv.findViewById(R.id.main_userverify_policyLayout).getVisibility());
		assertEquals("10440300900000000001", text(uv, R.id.main_userverify_policyIdEdit));
		assertEquals("440301199003033456", text(uv, R.id.main_userverify_identityNumEdit));
		uv.findViewById(R.id.main_userverify_verifyBtn).performClick();
		assertEquals(uv.getString(R.string.main_userSetting_modifyMobilePhoneDialog_message), tipAfterReply());
		// The scanned policy verifies to plate 粤B55555, and its policy id is kept on
		// lastVerfiyCar.
		assertEquals("粤B55555", UserInfo.instance().init(uv).lastVerfiyCar.carMark);
		assertEquals("10440300900000000001", UserInfo.instance().lastVerfiyCar.policyId);
	}

	@Test
	public void unknownScanCodeIsRefusedAndManualEntryGoesBackToTheForm() throws Exception {
		// The same extras the form sends: the source class string and the certificate number.
		Intent fromForm = new Intent().putExtra("class", UserVerify.class.toString()).putExtra("certificate_no", CERT);
		PolicyIdGuide guide = Robolectric.buildActivity(PolicyIdGuide.class, fromForm).setup().get();
		guide.findViewById(R.id.main_policyidguide_scanBtn).performClick();
		shadowOf(guide).receiveResult(next(guide), Activity.RESULT_OK, new Intent().putExtra("result", "DZ9999"));
		// An unknown code shows the server's message and starts no screen.
		assertEquals("未找到该二维码对应的保单", tipAfterReply());
		assertNull(next(guide));

		// Manual entry returns to UserVerify with the certificate number and finishes the guide.
		guide.findViewById(R.id.main_policyidguide_handInputBtn).performClick();
		Intent back = next(guide);
		assertEquals(UserVerify.class.getName(), back.getComponent().getClassName());
		assertEquals(PolicyIdGuide.class.toString(), back.getStringExtra("class"));
		assertEquals(CERT, back.getStringExtra("certificate_no"));
		assertTrue(guide.isFinishing());
	}
}
