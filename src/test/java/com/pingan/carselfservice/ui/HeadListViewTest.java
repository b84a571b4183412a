/*
 * Tests HeadListView's optional header, built from the headlistview_headTxt attribute. The view
 * stays GONE while its adapter has no rows and shows once rows arrive. The header is added as a
 * list header view, so it appears as position 0 of the adapter the list returns.
 */
package com.pingan.carselfservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HeadListViewTest
{
	@Test
	public void staysHiddenUntilItHasRowsAndShowsTheHeadTextFromXml()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The attribute set is built in code, so the text comes through the same styled-attribute
		// path a layout file would use.
		HeadListView list = new HeadListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.headlistview_headTxt, "车辆信息").build());
		assertTrue(list.isHeadExist());
		assertEquals(View.GONE, list.getVisibility());

		// An adapter with an empty list is not enough to show the view.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		assertEquals(View.GONE, list.getVisibility());

		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		assertEquals(View.VISIBLE, list.getVisibility());
		// Exactly one header is added, even though setAdapter was called twice.
		assertEquals(1, list.getHeaderViewsCount());
		// getAdapter returns the adapter that includes the header, so position 0 is the header,
		// and its text view is found by the tag "text".
		TextView head = (TextView) list.getAdapter().getView(0, null, list).findViewWithTag("text");
		assertEquals("车辆信息", head.getText().toString());
	}

	@Test
	public void noAttributesMeansNoHeader()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With an empty attribute set no header is made, and the list has no header views at all.
		HeadListView list = new HeadListView(activity, Robolectric.buildAttributeSet().build());
		assertFalse(list.isHeadExist());
		assertEquals(0, list.getHeaderViewsCount());
	}
}
