/*
 * Drives the injury-case mediation booking end to end under Robolectric, against an InsurerServer
 * seeded with one verified user. openMediation puts the server's injury-case reply into the static
 * PersonInjure.PRESONINJUREDATA and builds the injury list. It checks the first case row, and
 * checks that the already-booked second case hides its mediate button. It then builds
 * AppointmentMediation from the intent that the first row's button started. The booking test picks
 * a date and a city, submits, reads the stored reservation back through injuryCases, and then sees
 * the server refuse a second booking. tearDown clears the static reply and stops the server.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.paframe.util.PAHashMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppointmentMediationFlowTest {

	/**
	 * Started fresh for each test and stopped in tearDown, so every test sees the server's initial
	 * data.
	 */
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		// The server is started first because verifiedUser takes it as an argument; the user is
		// then registered by policy, plate, certificate number and mobile.
		mServer = StandIn.start();
		StandIn.verifiedUser(mServer, "P44030001", "粤B12345", "440301198001011234", "13800138000");
	}

	@After
	public void tearDown() {
		// A static field keeps its value between tests in the same JVM; clearing it keeps the next
		// test from reading this test's case list.
		PersonInjure.PRESONINJUREDATA = null;
		mServer.stop();
	}

	/**
	 * Sends the same request the list screen's data comes from, for every policy id of the current
	 * user, and returns the case entries. Called after booking, it shows the server's state
	 * including reservations made during the test.
	 */
	private List<PAHashMap<String, Object>> injuryCases() throws Exception {
		return ServerReplies.post("/InjuredAction/getInjuredCaseLl.gy", "policy_ids", UserInfo.instance().getAllPolicyID())
				.getListByKey("packet/injure_claim_case_list", "injure_case_info");
	}

	private AppointmentMediation openMediation() throws Exception {
		// The injury list is filled from this static reply, so it must be set before the activity
		// is built.
		PersonInjure.PRESONINJUREDATA = ServerReplies.post("/InjuredAction/getInjuredCaseLl.gy", "policy_ids", UserInfo.instance().getAllPolicyID());
		PersonInjure injuries = Robolectric.buildActivity(PersonInjure.class, new Intent().putExtra("policy_id", "")).setup().get();
		ListView list = (ListView) injuries.findViewById(R.id.main_personinjure_list);
		// Asks the adapter for the row view directly, so the test does not depend on the list
		// having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("IR2013001", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		View booked = list.getAdapter().getView(1, null, list); // 已预约的案件：显示预约，不再给调解按钮
		assertEquals("2013-03-05 10:00:00", ((TextView) booked.findViewById(R.id.text5)).getText().toString());
		assertEquals(View.GONE, booked.findViewById(R.id.main_personinjure_adapteritem_mediateBtn).getVisibility());
		row.findViewById(R.id.main_personinjure_adapteritem_mediateBtn).performClick();
		// The mediation screen is built from exactly the intent the mediate button started, so it
		// gets whatever that click put on it.
		return Robolectric.buildActivity(AppointmentMediation.class, shadowOf(injuries).getNextStartedActivity()).setup().get();
	}

	/**
	 * populateItems lays out the list's children so that performItemClick has a view to click. In
	 * these tests position 0 is the date row and position 1 is the place row.
	 */
	private static void clickRow(AppointmentMediation screen, int position) {
		ListView rows = (ListView) screen.findViewById(R.id.main_appointmentmediation_appointmentList);
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(position);
	}

	@Test
	public void mediationBookedAtLeastThreeDaysAheadInThePickedCity() throws Exception {
		AppointmentMediation screen = openMediation();
		// 联系人一栏只供填写：点击什么也不打开
		ListView collect = (ListView) screen.findViewById(R.id.main_appointmentmediation_collectList);
		shadowOf(collect).populateItems();
		shadowOf(collect).performItemClick(0);
		// No started activity means tapping the contact row opened nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// 日期：选明天，改为三天后
		clickRow(screen, 0);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The latest dialog is the date picker that the date row just opened.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Tomorrow is picked, but the row is expected to show the date three days from today. A
		// date one day ahead is therefore replaced by the date three days ahead, and the booking
		// sent later carries that later date.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks queued by the button click before the row text is read.
		ShadowLooper.idleMainLooper();
		Calendar in3 = Calendar.getInstance();
		in3.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(in3.getTime()), textOfRow(screen, 0));

		// 地点：省份→城市选择页交回的城市
		clickRow(screen, 1);
		// Keeps both the intent and the request code of the province picker so that the reply
		// below can be delivered as its result.
		ShadowActivity.IntentForResult toProvince = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ProvinceList.class.getName(), toProvince.intent.getComponent().getClassName());
		// The city map uses the keys the screen reads from the "info" extra; only city_name is
		// checked on the row.
		HashMap<String, Object> city = new HashMap<String, Object>();
		city.put("city_name", "深圳");
		city.put("phone_code", "0755");
		// Delivers the city as though the picker had finished with RESULT_OK for that same
		// request.
		shadowOf(screen).receiveResult(toProvince.intent, Activity.RESULT_OK, new Intent().putExtra("info", city));
		assertEquals("深圳", textOfRow(screen, 1));

		((CheckBox) screen.findViewById(R.id.main_appointmentmediation_requirement_checkbox)).setChecked(true);
		// The requirement checkbox is ticked before the book button is pressed.
		screen.findViewById(R.id.main_appointmentmediation_appointmentBtn).performClick();
		// Waits until the latest dialog is no longer the progress dialog, that is, until the
		// request's result dialog has replaced it.
		StandIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals(screen.getString(R.string.main_appointmentmediation_appointmentDialog_successMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The first case's first reservation is the one this test just made.
		PAHashMap<String, Object> booked = injuryCases().get(0).getListByKey("reservation_info_list", "reservation_info").get(0);
		assertEquals("张三", booked.getStringBykey("reservation_initiate_name"));
		assertEquals("13800138000", booked.getStringBykey("reservation_contact_tel"));
		// The server holds the date as yyyy-MM-dd, while the row shows the same day in the
		// year/month/day format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(in3.getTime()), booked.getStringBykey("reservation_time"));

		// 再约一次：服务器拒绝，显示其原因
		screen.findViewById(R.id.main_appointmentmediation_appointmentBtn).performClick();
		StandIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("该案件已预约调解", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void surveyorCalledFromTheBooking() throws Exception {
		AppointmentMediation screen = openMediation();
		// The intimate button shows a dialog naming the surveyor's number; its positive button,
		// after the looper runs, starts an ACTION_CALL to that number.
		screen.findViewById(R.id.main_appointmentmediation_intimateBtn).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(call).getMessage().toString().contains("13700000001"));
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());
	}

	/**
	 * Reads the value TextView at index 1 inside the first child of the row at the given position,
	 * after populateItems has laid the rows out.
	 */
	private static String textOfRow(AppointmentMediation screen, int position) {
		ListView rows = (ListView) screen.findViewById(R.id.main_appointmentmediation_appointmentList);
		shadowOf(rows).populateItems();
		android.view.ViewGroup item = (android.view.ViewGroup) ((android.view.ViewGroup) rows.getChildAt(position)).getChildAt(0);
		return ((TextView) item.getChildAt(1)).getText().toString();
	}
}
