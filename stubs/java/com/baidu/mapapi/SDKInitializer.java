// Stand-in for the Baidu map SDK (not served): the app only initialises it; no map of the SDK is shown, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	public static void initialize(Context context)
	{
	}
}
