/*
 * Walks the service-point screens against a locally started server with a verified user. The
 * NetAddress grid opens NetAddressList, and a city comes back from ProvinceList as a result intent
 * holding city_name and phone_code. The lists fill in the background, so each check waits until
 * the ListView has an adapter. Location is simulated through the shadow LocationManager.
 * BaiduLocation.LOCAITON_SUCCESS is static and outlives a test, so tearDown resets it.
 */
package com.pingan.carselfservice.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.location.BaiduLocation;
import com.pingan.carselfservice.standin.InsurerServer;
import com.pingan.carselfservice.ui.SegmentalLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** 服务网点：合作修理厂与理赔网点，按城市、关键字、附近查询，预约修理厂 */
@RunWith(RobolectricTestRunner.class)
public class NetAddressListFlowTest {

	private InsurerServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StandIn.start();
		// The mobile number registered here is the one the booking dialog is expected to prefill.
		StandIn.verifiedUser(mServer, "P44030001", "粤B12345", "440301198001011234", "13800138000");
	}

	@After
	public void tearDown() {
		// Clearing the static flag keeps one test's located state from reaching the next.
		BaiduLocation.LOCAITON_SUCCESS = false;
		mServer.stop();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView and its text1 read, so rows need not
			// be on screen; the order follows the adapter.
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text1)).getText().toString());
		}
		return names;
	}

	/** Main 打开的网点页（无 extra），点格子进入列表页 */
	private static NetAddressList open(int cell) {
		NetAddress grid = Robolectric.buildActivity(NetAddress.class).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.main_netaddress_grid);
		// populateItems creates the grid cells so one can be clicked by position.
		shadowOf(cells).populateItems();
		shadowOf(cells).performItemClick(cell);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(NetAddressList.class.getName(), intent.getComponent().getClassName());
		// The list screen is built from the exact intent the grid started, keeping its extras.
		return Robolectric.buildActivity(NetAddressList.class, intent).setup().get();
	}

	/** 选城市深圳，按关键字搜索 */
	private static ListView search(NetAddressList screen, String keyword) throws Exception {
		screen.findViewById(R.id.main_netaddresslist_selectCityBtn).performClick();
		ShadowActivity.IntentForResult toCity = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ProvinceList.class.getName(), toCity.intent.getComponent().getClassName());
		HashMap<String, Object> city = new HashMap<String, Object>();
		city.put("city_name", "深圳");
		city.put("phone_code", "0755");
		// The picked city is delivered straight to onActivityResult, without running ProvinceList
		// itself.
		shadowOf(screen).receiveResult(toCity.intent, Activity.RESULT_OK, new Intent().putExtra("info", city));
		((EditText) screen.findViewById(R.id.main_netaddresslist_searchEdit)).setText(keyword);
		screen.findViewById(R.id.main_netaddresslist_searchBtn).performClick();
		final ListView partners = (ListView) screen.findViewById(R.id.main_netaddresslist_partnerList);
		// The adapter is set only when results arrive, so a non-null adapter marks the search as
		// done.
		StandIn.waitFor(() -> partners.getAdapter() != null);
		return partners;
	}

	@Test
	public void nearbySearchLocatesTheCityAndListsItsPartnersNearestFirst() throws Exception {
		// Started before the screen opens so the nearby search has a location service to listen
		// to.
		CSSApplication.startLocationService(RuntimeEnvironment.getApplication());
		NetAddressList screen = open(1);
		screen.findViewById(R.id.main_netaddresslist_nearbySearchBtn).performClick();
		// Robolectric 的 Geocoder 不给地址，定位所得的城市先放好
		BaiduLocation.instance().LOCAITON_CITY = "深圳";
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.93);
		fix.setLatitude(22.52);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling after the simulated fix lets the location callback update the city button.
		ShadowLooper.idleMainLooper();
		assertEquals("深圳", ((Button) screen.findViewById(R.id.main_netaddresslist_selectCityBtn)).getText().toString());

		// 框里是“当前位置”占位字，不作关键字
		screen.findViewById(R.id.main_netaddresslist_searchBtn).performClick();
		final ListView partners = (ListView) screen.findViewById(R.id.main_netaddresslist_partnerList);
		StandIn.waitFor(() -> partners.getAdapter() != null);
		// The order of names is the nearest-first order for a fix at these coordinates.
		assertEquals("[南山快修服务站, 深圳平安汽车维修中心]", names(partners).toString());
	}

	@Test
	public void aLocatedCityIsQueriedOnOpeningWithoutThePlaceholderAsKeyword() throws Exception {
		// Set before open, so the list screen sees a located city when it is created and queries
		// at once.
		BaiduLocation.LOCAITON_SUCCESS = true;
		BaiduLocation.instance().LOCAITON_CITY = "深圳";
		final ListView partners = (ListView) open(1).findViewById(R.id.main_netaddresslist_partnerList);
		StandIn.waitFor(() -> partners.getAdapter() != null);
		assertEquals(2, partners.getAdapter().getCount());
	}

	@Test
	public void partnersAndOutletsOfAPickedCityAndKeyword() throws Exception {
		NetAddressList screen = open(1);
		// 关键字在两个城市都有，只列所选城市（地区码）的
		assertEquals("[深圳平安汽车维修中心]", names(search(screen, "汽")).toString());

		// 换到理赔网点：头一次查询不带合作方一栏的关键字
		((SegmentalLayout) screen.findViewById(R.id.main_netaddresslist_segmentalLayout)).setSelected("ClaimsOutlets");
		final ListView outlets = (ListView) screen.findViewById(R.id.main_netaddresslist_claimsOutletsList);
		StandIn.waitFor(() -> outlets.getAdapter() != null);
		assertEquals(2, names(outlets).size()); // 广州的不列
	}

	@Test
	public void aPartnerBookedWithTheReportMobile() throws Exception {
		NetAddressList screen = open(1);
		ListView partners = search(screen, "快修");
		// 行里的预约按钮（NetAddressListPartnerAdapter 建行时把它设为 GONE）
		partners.getAdapter().getView(0, null, partners).findViewById(R.id.main_netaddresslist_adapteritem_appointmentBtn).performClick();
		// The dialog's view is the mobile EditText, prefilled with the number registered in setUp.
		EditText mobile = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("13800138000", mobile.getText().toString());
		mobile.setText("13911112222");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the first positive button and an idle, a second dialog appears, and its positive
		// button must be pressed too.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final String booked = screen.getString(R.string.main_netaddress_reservateDialog_successMessage);
		// String.valueOf turns a null message into "null", so the wait keeps polling instead of
		// throwing.
		StandIn.waitFor(() -> booked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(booked, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 发出的是用户填写确认的号码
		assertEquals("13911112222", mServer.field("reservation", "partner_id", "PT002", "contact_telephone"));
	}
}
