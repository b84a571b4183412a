/*
 * Tests that PullDownListView starts a refresh only after a long enough downward drag, and only
 * once until the refresh is reported complete. drag sends one press, move and release gesture
 * through dispatchTouchEvent. mRefreshes counts the listener's onRefresh calls.
 */
package com.pingan.carselfservice.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownListViewTest
{
	/**
	 * JUnit makes a new instance for each test, so the count starts at zero.
	 */
	private int mRefreshes;

	private void drag(PullDownListView view, float toY)
	{
		long t = SystemClock.uptimeMillis();
		// Every gesture starts at y 10, so toY 20 is a 10-pixel pull and toY 400 is a 390-pixel
		// pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void aLongPullDownRefreshesAndAShortOneDoesNot()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullDownListView view = new PullDownListView(activity, null);
		// The view is set as the activity's content so it is attached and laid out before touches
		// arrive.
		activity.setContentView(view);
		view.setRefreshListioner(new PullDownListView.OnRefreshListioner()
		{
			@Override
			public void onRefresh()
			{
				mRefreshes++;
			}

			@Override
			public void onLoadMore()
			{
			}
		});
		drag(view, 20);
		assertEquals(0, mRefreshes);
		drag(view, 400);
		assertEquals(1, mRefreshes);
		// 刷新未结束时再次下拉不会重复刷新
		drag(view, 400);
		assertEquals(1, mRefreshes);
		// Only after onRefreshComplete does another long pull call onRefresh again.
		view.onRefreshComplete();
		drag(view, 400);
		assertEquals(2, mRefreshes);
	}
}
