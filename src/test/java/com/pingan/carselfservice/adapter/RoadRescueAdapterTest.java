/*
 * Drives the road-rescue list adapter inside a bare host activity. A row's checkbox writes
 * "checked" into its map. Clicking a row's right part starts the explanation screen, which shows
 * that row's name and remark. Checking the row with an empty code opens a dialog whose positive
 * button starts a call.
 */
package com.pingan.carselfservice.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pingan.carselfservice.CSSApplication;
import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.RoadRescueExplain;
import com.pingan.paframe.util.PAHashMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoadRescueAdapterTest {

	/**
	 * Builds one row map with the keys the adapter reads; "checked" starts false.
	 */
	private static PAHashMap<String, Object> type(String name, String code, String remark) {
		PAHashMap<String, Object> map = new PAHashMap<String, Object>();
		map.put("salvation_type", name);
		map.put("salvation_code", code);
		map.put("salvation_remark", remark);
		map.put("checked", false);
		return map;
	}

	@Test
	public void aTypesExplanationOpensAndTheOtherRowOffersTheCall() {
		CSSApplication.APPISKILL = "yes";
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<PAHashMap<String, Object>> types = new ArrayList<PAHashMap<String, Object>>();
		types.add(type("拖车", "1", "车辆无法行驶时拖至就近修理厂"));
		types.add(type("其他", "", ""));
		RoadRescueAdapter adapter = new RoadRescueAdapter(host, types, true, R.layout.main_roadrescue_list);
		FrameLayout parent = new FrameLayout(host);

		// With a null convertView a fresh row is built for the position.
		View tow = adapter.getView(0, null, parent);
		((CheckBox) tow.findViewById(R.id.checkbox)).setChecked(true);
		assertEquals(true, types.get(0).get("checked"));
		tow.findViewById(R.id.rightLayout).performClick();
		// Takes the intent the click started and builds the target screen from it, to read the two
		// texts it shows.
		Intent explain = shadowOf(host).getNextStartedActivity();
		RoadRescueExplain screen = Robolectric.buildActivity(RoadRescueExplain.class, explain).setup().get();
		assertEquals("拖车", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
		assertEquals("车辆无法行驶时拖至就近修理厂", ((TextView) screen.findViewById(R.id.text2)).getText().toString());

		((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.checkbox)).setChecked(true);
		// The dialog comes from checking the "其他" row. Idling the main looper runs what the click
		// posted before the next started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent carries a tel URI ending in 95511.
		assertTrue(call.getData().toString().endsWith("95511"));
	}
}
