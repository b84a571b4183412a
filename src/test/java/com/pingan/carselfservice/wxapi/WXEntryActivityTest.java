/*
 * Tests the share screen: the typed text and a screenshot file go out as an ACTION_SEND wrapped in
 * a system chooser, which the test reads back from the next started activity.
 */
package com.pingan.carselfservice.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.pingan.carselfservice.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void screenShotAndTextGoToTheSystemShare() {
		// visible() attaches the activity's window, so its views are laid out when the screenshot
		// is taken.
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().visible().get();
		((EditText) activity.findViewById(R.id.main_share_edit)).setText("理赔很快");
		activity.findViewById(R.id.main_share_submit).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("理赔很快", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(shot.getPath());
		// A non-empty file at the stream URI shows the screenshot was actually written before
		// sharing.
		assertTrue(file.length() > 0);
	}
}
