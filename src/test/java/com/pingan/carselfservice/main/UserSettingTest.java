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

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
	private UserSetting mScreen;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		InsurerServer server = InsurerServer.start(0);
		server.pointAppAt(RuntimeEnvironment.getApplication());
		// 已认证两辆车的用户（Main.userSetting() 在已认证时以无附加数据的 Intent 打开本界面）
		UserInfo user = UserInfo.instance().init(RuntimeEnvironment.getApplication());
		user.addCarMark(ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", "", "car_mark", "粤B12345",
				"certificate_no", CERT, "eid", ""), "13800138000", CERT, "");
		user.addCarMark(ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", "P44030003", "car_mark", "",
				"certificate_no", CERT, "eid", ""), "13800138000", CERT, "P44030003");
		server.stop();
		mScreen = Robolectric.buildActivity(UserSetting.class, new Intent()).setup().get();
	}

	private View deleteButton(int row) {
		ListView list = (ListView) mScreen.findViewById(R.id.main_usersetting_carNumList);
		return list.getAdapter().getView(row, null, list).findViewById(R.id.button);
	}

	private void confirm() {
		tip().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileIsEditedAndSavedWhenDone() {
		assertEquals("44030119******1234", text(mScreen, R.id.main_userSetting_identityNumEdit));
		assertEquals("13800138000", text(mScreen, R.id.main_userSetting_reportMobileEdit));
		View edit = mScreen.findViewById(R.id.titlebar_rightBtn);
		edit.performClick();
		assertTrue(mScreen.findViewById(R.id.main_userSetting_reportMobileEdit).isEnabled());
		assertEquals(mScreen.getString(R.string.main_userSetting_achieve), text(mScreen, R.id.titlebar_rightBtn));

		type(mScreen, R.id.main_userSetting_reportMobileEdit, "1391234");
		edit.performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_modifyMobilePhoneDialog_errorMessage), shadowOf(tip()).getMessage());
		assertTrue(UserSetting.CAREDITSTATUS);

		type(mScreen, R.id.main_userSetting_reportMobileEdit, "13912345678");
		edit.performClick();
		assertFalse(mScreen.findViewById(R.id.main_userSetting_reportMobileEdit).isEnabled());
		assertEquals("13912345678", UserInfo.instance().init(mScreen).reportMobile);
	}

	@Test
	public void carsAreDeletedInEditModeButNotTheLastOne() {
		assertEquals(View.GONE, deleteButton(0).getVisibility());
		mScreen.findViewById(R.id.titlebar_rightBtn).performClick();
		View delete = deleteButton(0);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_deletecarDialog), shadowOf(tip()).getMessage());
		confirm();
		ListView list = (ListView) mScreen.findViewById(R.id.main_usersetting_carNumList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("粤B67890", UserInfo.instance().init(mScreen).getCarMarkList().get(0).carMark);

		deleteButton(0).performClick();
		assertEquals(mScreen.getString(R.string.main_userSetting_adapter_removeLastCarMark_message), shadowOf(tip()).getMessage());
		assertEquals(1, UserInfo.instance().init(mScreen).getCarMarkList().size());
	}

	@Test
	public void addCarAndChangeUserOpenTheVerification() {
		mScreen.findViewById(R.id.main_userSetting_addCarMarkBtn).performClick();
		Intent add = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(UserVerify.class.getName(), add.getComponent().getClassName());
		assertEquals(UserSetting.class.toString(), add.getStringExtra("class"));
		assertTrue(UserInfo.instance().getUserIsVerify());

		mScreen.findViewById(R.id.main_userSetting_settingBtn).performClick();
		confirm();
		assertEquals(UserVerify.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mScreen.isFinishing());
		UserInfo user = UserInfo.instance().init(mScreen);
		assertFalse(user.getUserIsVerify());
		assertTrue(user.getCarMarkList().isEmpty());
	}
}
