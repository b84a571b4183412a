/*
 * Tests the UserSetting screen for a user who already has one verified car, stored through StandIn
 * before the screen is built with an empty Intent. The title bar's right button toggles edit mode:
 * the first press unlocks the mobile field and shows the delete buttons in the car list, the next
 * press checks and saves the mobile. Deleting a car and changing user go through a confirmation
 * dialog, which confirm() accepts. Adding a car hands off to UserVerify, which is then run to show
 * the new car lands in the stored list.
 */
package com.pingan.carselfservice.main;

import static com.pingan.carselfservice.main.UserVerifyTest.CERT;
import static com.pingan.carselfservice.main.UserVerifyTest.text;
import static com.pingan.carselfservice.main.UserVerifyTest.tip;
import static com.pingan.carselfservice.main.UserVerifyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
	private InsurerServer mServer;
	private UserSetting mScreen;

	@Before
	public void setUp() throws Exception {
		// 已认证一辆车的用户（Main.userSetting() 在已认证时以无附加数据的 Intent 打开本界面）
		mServer = StandIn.start();
		// Stores one car verified by plate for CERT with this phone.
		StandIn.verifiedUser(mServer, "", "粤B12345", CERT, "13800138000");
		mScreen = Robolectric.buildActivity(UserSetting.class, new Intent()).setup().get();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Builds a new row view from the adapter instead of reading the on-screen child, so the delete
	 * button reflects the adapter's current mode.
	 */
	private View deleteButton(int row) {
		ListView list = (ListView) mScreen.findViewById(R.id.main_usersetting_carNumList);
		return list.getAdapter().getView(row, null, list).findViewById(R.id.button);
	}

	/**
	 * Presses OK on the latest shown tip and idles the main looper so the click's queued work runs
	 * before the next check.
	 */
	private void confirm() {
		tip().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileIsEditedAndSavedWhenDone() {
		// The certificate number is masked: the first 8 and last 4 of CERT's 18 characters, with 6
		// asterisks between.
		assertEquals("44030119******1234", text(mScreen, R.id.main_userSetting_identityNumEdit));
		assertEquals("13800138000", text(mScreen, R.id.main_userSetting_reportMobileEdit));
		View edit = mScreen.findViewById(R.id.titlebar_rightBtn);
		edit.performClick();
		assertTrue(mScreen.findViewById(R.id.main_userSetting_reportMobileEdit).isEnabled());
		assertEquals(mScreen.getString(R.string.main_userSetting_achieve), text(mScreen, R.id.titlebar_rightBtn));

		// A 7-digit mobile is refused; CAREDITSTATUS stays true, so the screen is still in edit
		// mode.
		type(mScreen, R.id.main_userSetting_reportMobileEdit, "1391234");
		edit.performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage), shadowOf(tip()).getMessage());
		assertTrue(UserSetting.CAREDITSTATUS);

		// A valid 11-digit mobile ends edit mode, disables the field and is saved, as the reload
		// shows.
		type(mScreen, R.id.main_userSetting_reportMobileEdit, "13912345678");
		edit.performClick();
		assertFalse(mScreen.findViewById(R.id.main_userSetting_reportMobileEdit).isEnabled());
		assertEquals("13912345678", UserInfo.instance().init(mScreen).reportMobile);
	}

	@Test
	public void carsAreDeletedInEditModeButNotTheLastOne() throws Exception {
		// A second car is verified by policy and the screen rebuilt, so the list starts with two
		// rows and the delete buttons stay hidden until edit mode.
		StandIn.verifiedUser(mServer, "P44030003", "", CERT, "13800138000");
		mScreen = Robolectric.buildActivity(UserSetting.class, new Intent()).setup().get();
		assertEquals(View.GONE, deleteButton(0).getVisibility());
		mScreen.findViewById(R.id.titlebar_rightBtn).performClick();
		View delete = deleteButton(0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_deletecarDialog), shadowOf(tip()).getMessage());
		confirm();
		ListView list = (ListView) mScreen.findViewById(R.id.main_usersetting_carNumList);
		// Confirming drops row 0 from both the list and the stored cars, leaving 粤B67890.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("粤B67890", UserInfo.instance().init(mScreen).getCarMarkList().get(0).carMark);

		// With one car left, delete shows the last-car message instead of a confirmation, and the
		// stored list keeps its car.
		deleteButton(0).performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_adapter_removeLastCarMark_message), shadowOf(tip()).getMessage());
		assertEquals(1, UserInfo.instance().init(mScreen).getCarMarkList().size());
	}

	@Test
	public void addCarAndChangeUserOpenTheVerification() throws Exception {
		mScreen.findViewById(R.id.main_userSetting_addCarMarkBtn).performClick();
		// The add button opens UserVerify with the extra class set to UserSetting's class string.
		Intent add = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(UserVerify.class.getName(), add.getComponent().getClassName());
		assertEquals(UserSetting.class.toString(), add.getStringExtra("class"));
		// 已认证用户的证件号只显示部分，须送真实号码才认证得过
		UserVerify verify = Robolectric.buildActivity(UserVerify.class, add).setup().get();
		assertEquals("44030119******1234", text(verify, R.id.main_userverify_identityNumEdit));
		type(verify, R.id.main_userverify_carNumEdit, "粤B67890");
		verify.findViewById(R.id.main_userverify_verifyBtn).performClick();
		// The new car is appended after the one already stored.
		assertEquals(verify.getString(R.string.main_userSetting_modifyMobilePhoneDialog_message), UserVerifyTest.tipAfterReply());
		List<CarMarkInfo> cars = UserInfo.instance().init(mScreen).getCarMarkList();
		assertEquals(2, cars.size());
		assertEquals("粤B12345", cars.get(0).carMark);
		assertEquals("粤B67890", cars.get(1).carMark);

		// Change user asks for confirmation; after it the screen opens UserVerify, finishes, and
		// the stored user is neither verified nor has cars.
		mScreen.findViewById(R.id.main_userSetting_settingBtn).performClick();
		confirm();
		assertEquals(UserVerify.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mScreen.isFinishing());
		UserInfo user = UserInfo.instance().init(mScreen);
		assertFalse(user.getUserIsVerify());
		assertTrue(user.getCarMarkList().isEmpty());
	}
}
