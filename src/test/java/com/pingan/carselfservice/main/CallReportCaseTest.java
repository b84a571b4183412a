/*
 * Tests the report screen's three call buttons against an InsurerServer. setUp clears the static
 * BaiduLocation.LOCAITON_SUCCESS flag, points the app at a new server and initialises UserInfo.
 * The one-key test verifies a car by plate and agrees to location. It then feeds a simulated GPS
 * location and confirms the mobile number. Finally it checks that the server's case holds the
 * position and plate, and that a call to 95511 was started. The second test enters a short mobile,
 * which is rejected and asked again with nothing reported. The third confirms the 110 and 120
 * calls. Dialog and looper helpers come from SelfClaimTest.
 */
package com.pingan.carselfservice.main;

import static com.pingan.carselfservice.main.SelfClaimTest.idle;
import static com.pingan.carselfservice.main.SelfClaimTest.latestDialog;
import static com.pingan.carselfservice.main.SelfClaimTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 报案：一键报案（定位、车辆、手机号）后拨打 95511；110、120 */
@RunWith(RobolectricTestRunner.class)
public class CallReportCaseTest {

	/**
	 * Certificate number shared by the verification request and addCarMark, so both refer to the
	 * same holder.
	 */
	private static final String CERT = "440301198001011234";

	private InsurerServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		CSSApplication.APPISKILL = "yes";
		// The static flag persists across tests; it is reset here because the second test sets it
		// to true.
		BaiduLocation.LOCAITON_SUCCESS = false;
		mApp = RuntimeEnvironment.getApplication();
		mServer = InsurerServer.start(0);
		mServer.pointAppAt(mApp);
		UserInfo.instance().init(mApp);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void oneKeyReportSendsPositionCarAndMobileThenCalls() throws Exception {
		// 已按车牌认证的用户
		UserInfo.instance().addCarMark(ServerReplies.post("/QueryAction/verifyUserSetting.gy", "policy_id", "",
				"car_mark", "粤B12345", "certificate_no", CERT, "eid", ""), "13800138000", CERT, "");
		// The location service is started before the report is pressed, so it is running when the
		// simulated location arrives.
		CSSApplication.startLocationService(mApp);
		CallReportCase report = Robolectric.buildActivity(CallReportCase.class).setup().get();
		report.findViewById(R.id.main_callreportcase_callBtnPingAn).performClick();
		ok(); // 同意定位
		// Longitude 113.94 and latitude 22.54 are expected back on the server as "113.94,22.54",
		// longitude first.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.94);
		fix.setLatitude(22.54);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs queued main-looper work so the location update is handled before the mobile dialog
		// is answered.
		idle(2);
		ok(); // 手机号 13800138000，唯一的车已选
		assertEquals("报案手机号码为 13800138000 ，确定报案并拨打95511吗？", shadowOf(latestDialog()).getMessage().toString());
		ok();
		// Gives the report request time to complete before the server's case is read.
		idle(30);
		// Looks up the case record whose report_mobile is the confirmed number.
		assertEquals("113.94,22.54", mServer.field("case", "report_mobile", "13800138000", "accident_place"));
		assertEquals("粤B12345", mServer.field("case", "report_mobile", "13800138000", "car_mark"));
		Intent call = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95511", call.getDataString());
	}

	@Test
	public void aWrongMobileIsAskedAgainAndNothingIsReported() throws Exception {
		// With location already allowed and the success flag set, the click goes straight to the
		// mobile dialog, with no location prompt to answer.
		BaiduLocation.LOCAITON_SUCCESS = true;
		android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("isAllowLocation", true).commit();
		CallReportCase report = Robolectric.buildActivity(CallReportCase.class).setup().get();
		report.findViewById(R.id.main_callreportcase_callBtnPingAn).performClick();
		android.widget.EditText mobile = (android.widget.EditText) shadowOf(latestDialog()).getView();
		// Seven digits where 11 are required.
		mobile.setText("1380013");
		ok();
		assertEquals("手机号码有误，请输入11位手机号码", shadowOf(latestDialog()).getMessage().toString());
		ok(); // 重新输入
		// The dialog shown again keeps the digits already typed.
		assertEquals("1380013", ((android.widget.EditText) shadowOf(latestDialog()).getView()).getText().toString());
		// No case exists for the short number, so nothing was reported.
		assertNull(mServer.field("case", "report_mobile", "1380013", "report_id"));
	}

	@Test
	public void policeAndAmbulanceAreCalledAfterConfirming() {
		// No user or location is needed for the police and ambulance buttons; each call starts
		// only after its confirm dialog is accepted.
		CallReportCase report = Robolectric.buildActivity(CallReportCase.class).setup().get();
		report.findViewById(R.id.main_callreportcase_callBtn110).performClick();
		assertEquals("确定拨打报警电话吗？", shadowOf(latestDialog()).getMessage().toString());
		ok();
		assertEquals("tel:110", shadowOf(report).getNextStartedActivity().getDataString());
		report.findViewById(R.id.main_callreportcase_callBtn120).performClick();
		ok();
		assertEquals("tel:120", shadowOf(report).getNextStartedActivity().getDataString());
	}
}
