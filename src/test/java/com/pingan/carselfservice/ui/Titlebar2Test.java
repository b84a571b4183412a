/*
 * Tests that Titlebar2's left button is hidden by default and that, once shown, clicking it
 * finishes the hosting activity. setUp builds a fresh activity with the title bar as its whole
 * content.
 */
package com.pingan.carselfservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.pingan.carselfservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Titlebar2Test
{
	private Activity mActivity;
	private Titlebar2 mTitlebar;

	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null attribute set gives the default bar with no options applied.
		mTitlebar = new Titlebar2(mActivity, null);
		mActivity.setContentView(mTitlebar);
	}

	@Test
	public void leftButtonIsHiddenUntilShownAndThenFinishesTheActivity()
	{
		Button left = (Button) mTitlebar.findViewById(R.id.titlebar_leftBtn);
		assertEquals(View.GONE, left.getVisibility());
		mTitlebar.showLeft();
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		// isFinishing shows the click called finish on the activity that hosts the bar.
		assertTrue(mActivity.isFinishing());
	}
}
