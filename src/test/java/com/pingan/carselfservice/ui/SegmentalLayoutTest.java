/*
 * Tests SegmentalLayout's segment buttons, found by their tags "ClaimsOutlets" and "Partner". The
 * chosen button is disabled and the other enabled. The listener is called with the newly chosen
 * button, whether the choice comes from setSelected or from a click. The heard list records each
 * callback's tag in order.
 */
package com.pingan.carselfservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SegmentalLayoutTest
{
	@Test
	public void selectionByTagAndByClickDisablesTheChosenButtonAndCallsBack()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> heard = new ArrayList<String>();
		SegmentalLayout layout = new SegmentalLayout(activity, new SegmentalLayout.ISelectedChangeListener()
		{
			@Override
			public void selectedChange(Button btn)
			{
				heard.add(btn.getTag().toString());
			}
		});
		Button outlets = (Button) layout.findViewWithTag("ClaimsOutlets");
		Button partner = (Button) layout.findViewWithTag("Partner");

		// Selecting by tag disables the chosen button and calls the listener just as a click does.
		layout.setSelected("Partner");
		assertFalse(partner.isEnabled());
		assertTrue(outlets.isEnabled());
		assertEquals("Partner", layout.getSelectedTag());

		outlets.performClick();
		assertFalse(outlets.isEnabled());
		assertTrue(partner.isEnabled());
		assertEquals("ClaimsOutlets", layout.getSelectedTag());

		// A tag that matches no button leaves the selection as it was and calls nothing. The heard
		// list therefore holds only the two real changes, in order.
		layout.setSelected("nothing");
		assertEquals("[Partner, ClaimsOutlets]", heard.toString());
		assertEquals("ClaimsOutlets", layout.getSelectedTag());
	}
}
