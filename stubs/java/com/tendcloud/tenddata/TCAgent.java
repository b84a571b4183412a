// Stand-in for TalkingData analytics (not served): page visits are only logged, nothing is sent.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public class TCAgent
{
	private static final String TAG = "TCAgent";

	public static void onResume(Activity activity)
	{
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity)
	{
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}
}
