/*
 * Flow tests for roadside rescue orders, run against a local InsurerServer. setUp starts the
 * server, registers a verified user with one policy and car, and sets the location-allowed
 * preference. Each test first fills the static reply field that the screen under test uses
 * (Currentorder.ORDERDATA or RoadRescue.ROADRESCUEDATA) by posting the request itself, then builds
 * the activity and drives it by clicks. Background requests are waited for with StandIn.waitFor.
 * tearDown clears both static fields and stops the server, so the next test starts without the
 * previous replies.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.DefaultSharedPreferences;
import com.pingan.carselfservice.standin.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoadRescueFlowTest {

	/**
	 * One certificate number is shared by the user registration and the order queries, so the
	 * server links the orders to this user.
	 */
	private static final String CERT = "440301198001011234";
	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StandIn.start();
		StandIn.verifiedUser(mServer, "P44030001", "粤B12345", CERT, "13800138000");
		// The preference is written with commit before any activity is built, so it is already
		// stored when the screens start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(DefaultSharedPreferences.ISALLOWLOCATION, true).commit();
	}

	@After
	public void tearDown() {
		// Both fields are static, so without this they would still hold the previous test's server
		// replies.
		Currentorder.ORDERDATA = null;
		RoadRescue.ROADRESCUEDATA = null;
		mServer.stop();
	}

	/**
	 * car_no packs one car mark and its comma-separated policy ids after a colon, here two
	 * policies for the same car.
	 */
	private Currentorder openOrders() throws Exception {
		// Main.roadSideAssistance 的查询，答复放进 ORDERDATA 后打开救援单页
		Currentorder.ORDERDATA = ServerReplies.post("/RescueAction/querySalvationOrderInfo.gy",
				"car_no", "粤B12345:P44030001,P44030002", "certificate_no", CERT);
		return Robolectric.buildActivity(Currentorder.class).setup().get();
	}

	/**
	 * The pull-down widget wraps a plain ListView in its mListView field, and the order counts
	 * below are read from that inner list's adapter.
	 */
	private static ListView orders(Currentorder screen) {
		return ((com.pingan.carselfservice.ui.PullDownListView) screen.findViewById(R.id.main_currentorder_pullDownListView)).mListView;
	}

	@Test
	public void rescueOrderCreatedThenListed() throws Exception {
		final Currentorder screen = openOrders();
		// One order already exists before the test creates another.
		assertEquals(1, orders(screen).getAdapter().getCount());

		// The apply-rescue click starts RoadRescue for a result, possibly after a background
		// request, so the test waits until such an intent is queued. It then builds RoadRescue
		// from that same intent so the result can be handed back with it later.
		screen.findViewById(R.id.main_currentorder_decsContent_applyRescue).performClick();
		final ShadowActivity shadow = shadowOf(screen);
		StandIn.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult toRescue = shadow.getNextStartedActivityForResult();
		RoadRescue rescue = Robolectric.buildActivity(RoadRescue.class, toRescue.intent).setup().get();

		ListView cars = (ListView) rescue.findViewById(R.id.main_roadrescue_carnums_list);
		// populateItems makes the list create its rows so a row's widgets can be clicked; child 1
		// is the second row.
		shadowOf(cars).populateItems();
		((RadioButton) cars.getChildAt(1).findViewById(R.id.radiobutton1)).performClick();
		ListView types = (ListView) rescue.findViewById(R.id.main_roadrescue_list);
		assertEquals(6, types.getAdapter().getCount()); // 表头、4 种救援、其他
		shadowOf(types).populateItems();
		((CheckBox) types.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		((CheckBox) types.getChildAt(3).findViewById(R.id.checkbox)).setChecked(true);
		((EditText) rescue.findViewById(R.id.main_roadrescue_textname)).setText("张三");
		// The phone field is already filled with the mobile number given to verifiedUser in setUp.
		assertEquals("13800138000", ((EditText) rescue.findViewById(R.id.main_roadrescue_phonetext)).getText().toString());
		rescue.findViewById(R.id.main_roadrescue_submitBtn).performClick();
		// Submit first shows a confirmation dialog, and its positive button sends the order. The
		// wait then runs until the activity has set RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ShadowActivity rescueShadow = shadowOf(rescue);
		StandIn.waitFor(() -> rescueShadow.getResultCode() == Activity.RESULT_OK);
		assertEquals(Activity.RESULT_OK, rescueShadow.getResultCode());

		// The result is handed to Currentorder with the intent it started. The wait ends when the
		// list shows a second order, the one just created.
		shadow.receiveResult(toRescue.intent, Activity.RESULT_OK, rescueShadow.getResultIntent());
		StandIn.waitFor(() -> orders(screen).getAdapter().getCount() == 2);
		assertEquals(2, orders(screen).getAdapter().getCount());
		// getView with a null convert view builds the row straight from the adapter, with no
		// layout pass needed.
		View newest = orders(screen).getAdapter().getView(1, null, orders(screen));
		assertEquals("张三", ((TextView) newest.findViewById(R.id.text6)).getText().toString());
		assertEquals(rescue.getString(R.string.main_currentorder_state_wait), ((TextView) newest.findViewById(R.id.text4)).getText().toString());
	}

	@Test
	public void finishedRescueRatedAndTheServerKeepsTheRating() throws Exception {
		Currentorder screen = openOrders();
		ListView list = orders(screen);
		View finished = list.getAdapter().getView(0, null, list);
		assertEquals("S2013001", ((TextView) finished.findViewById(R.id.text1)).getText().toString());
		// The finished order's row button starts the rating screen, and ServeEvaluation is built
		// from that queued intent.
		finished.findViewById(R.id.button).performClick();
		ServeEvaluation rating = Robolectric.buildActivity(ServeEvaluation.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Button submit = (Button) rating.findViewById(R.id.main_serveevaluation_sureBtn);
		// The button is enabled from the start, so the first click reaches the check for a missing
		// satisfaction choice and shows a dialog instead of sending.
		assertTrue(submit.isEnabled());

		submit.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 未选满意度
		ShadowDialog.getLatestDialog().dismiss();
		rating.findViewById(R.id.main_serveevaluation_satisfiedradio).performClick();
		((RadioButton) rating.findViewById(R.id.main_serveevaluation_efficiencyfast)).setChecked(true);
		((EditText) rating.findViewById(R.id.main_serveevaluation_suggest)).setText("到得很快");
		submit.performClick();
		final ShadowActivity shadow = shadowOf(rating);
		// A successful submit is followed by a start of the wxapi entry activity, so the test
		// waits for that start before checking it.
		StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertEquals("com.pingan.carselfservice.wxapi.WXEntryActivity", shadow.getNextStartedActivity().getComponent().getClassName());

		// The orders are queried again straight from the server. The asserted comment_info values
		// are what the satisfied and fast choices made above were stored as.
		com.pingan.paframe.util.PAHashMap<String, Object> order = ServerReplies.post("/RescueAction/querySalvationOrderInfo.gy",
				"car_no", "粤B12345:P44030001,P44030002", "certificate_no", CERT).getListByKey("packet/salvation_order_list", "salvation_order_info").get(0);
		assertEquals("2", order.getStringBykey("comment_info/contentment"));
		assertEquals("1", order.getStringBykey("comment_info/dispose_rate"));
		assertEquals("N", order.getStringBykey("comment_info/is_contentment"));
	}

	@Test
	public void aCarWithAnOpenRescueIsRefusedWithTheCallOffer() throws Exception {
		// A second car is registered under the same certificate, and submitting a rescue for this
		// car is expected to be refused.
		StandIn.verifiedUser(mServer, "P44030003", "粤B67890", CERT, "13800138000");
		// Here RoadRescue is built without an intent, with its rescue-type reply filled in
		// directly, unlike the first test, which reaches it through Currentorder.
		RoadRescue.ROADRESCUEDATA = ServerReplies.post("/RescueAction/receiveRoadSalvationType.gy");
		RoadRescue rescue = Robolectric.buildActivity(RoadRescue.class).setup().get();
		ListView cars = (ListView) rescue.findViewById(R.id.main_roadrescue_carnums_list);
		shadowOf(cars).populateItems();
		// The second car row shows its car mark on radiobutton2, and clicking it selects that car.
		RadioButton second = (RadioButton) cars.getChildAt(1).findViewById(R.id.radiobutton2);
		assertEquals("粤B67890", second.getText().toString());
		second.performClick();
		ListView types = (ListView) rescue.findViewById(R.id.main_roadrescue_list);
		shadowOf(types).populateItems();
		((CheckBox) types.getChildAt(2).findViewById(R.id.checkbox)).setChecked(true);
		((EditText) rescue.findViewById(R.id.main_roadrescue_textname)).setText("张三");
		rescue.findViewById(R.id.main_roadrescue_submitBtn).performClick();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait skips both the confirmation dialog and any progress dialog shown while the
		// request runs, so it ends only at the next alert, which is the refusal.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该车已有正在处理的救援单，如需帮助请拨打95511", shadowOf(refusal).getMessage().toString());
		// The refused submit must not have reported success to a caller.
		assertFalse(shadowOf(rescue).getResultCode() == Activity.RESULT_OK);
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button click, and the positive button leads to an
		// ACTION_CALL intent.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_CALL, shadowOf(rescue).getNextStartedActivity().getAction());
	}
}
