/*
 * Drives the Suggestion feedback screen under Robolectric against an InsurerServer that each test
 * starts and stops. It checks both the feedback request the screen sends and the form checks that
 * keep it from sending. setUp reloads the UserInfo singleton after pointing the application at the
 * server, so a car stored inside a test is seen by the screen built after it. The text, type, tip
 * and tipAfterReply helpers come from UserVerifyTest, so its waiting rules apply here too.
 */
package com.pingan.carselfservice.main;

import static com.pingan.carselfservice.main.UserVerifyTest.CERT;
import static com.pingan.carselfservice.main.UserVerifyTest.text;
import static com.pingan.carselfservice.main.UserVerifyTest.tip;
import static com.pingan.carselfservice.main.UserVerifyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(RuntimeEnvironment.getApplication());
		// Reinitialised after the server is set, so the screens built in the tests read the user
		// from this application.
		UserInfo.instance().init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void feedbackOfAVerifiedUserIsSent() throws Exception {
		// 车牌认证的用户：反馈带上该车与其第一张保单
		UserInfo.instance().addCarMark(ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", "",
				"car_mark", "粤B12345", "certificate_no", CERT, "eid", ""), "13800138000", CERT, "");
		// The verification reply stored above as the user's car prefills the phone field and
		// supplies the car mark and policy id the request carries.
		Suggestion screen = Robolectric.buildActivity(Suggestion.class).setup().get();
		assertEquals("13800138000", text(screen, R.id.main_suggestion_phone));
		type(screen, R.id.main_suggestion_suggest, "救援到得很快");
		screen.findViewById(R.id.main_suggestion_sureBtn).performClick();
		// The success tip shows up only after the server replies; tipAfterReply idles the main
		// looper until a shown dialog that is not a ProgressDialog appears.
		assertEquals(screen.getString(R.string.main_suggestion_dialog_succeed), UserVerifyTest.tipAfterReply());
		// Each lookup picks the feedback request by its feedback_content value and reads one other
		// field; the expected policy is the first one of the verified car.
		assertEquals("13800138000", mServer.field("feedback", "feedback_content", "救援到得很快", "telephone_number"));
		assertEquals("粤B12345", mServer.field("feedback", "feedback_content", "救援到得很快", "car_mark"));
		assertEquals("P44030001", mServer.field("feedback", "feedback_content", "救援到得很快", "policy_id"));
		tip().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the OK click queued on the main looper, so isFinishing reflects it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void contentAndPhoneAreChecked() {
		// Sends with the form in three states, each showing a different tip: empty content,
		// content but no phone, then an 11-digit phone starting with 2, which gets the road-rescue
		// mobile error string.
		Suggestion screen = Robolectric.buildActivity(Suggestion.class).setup().get();
		View send = screen.findViewById(R.id.main_suggestion_sureBtn);
		send.performClick();
		assertEquals(screen.getString(R.string.main_suggestion_dialog_message), shadowOf(tip()).getMessage());
		type(screen, R.id.main_suggestion_suggest, "建议");
		send.performClick();
		assertEquals(screen.getString(R.string.main_suggestion_dialog_phone), shadowOf(tip()).getMessage());
		type(screen, R.id.main_suggestion_phone, "23800138000");
		send.performClick();
		assertEquals(screen.getString(R.string.main_roadrescue_modifyMobilePhoneDialog_errorMessage), shadowOf(tip()).getMessage());
	}
}
