/*
 * Reports whether the device has a connected active network, and shows the NET_CONNECTFAILED toast
 * when it does not.
 */
package com.pingan.carselfservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pingan.carselfservice.R;

public class NetUtil {

	/**
	 * 检查网络是否可用，不可用时提示
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, R.string.NET_CONNECTFAILED, Toast.LENGTH_SHORT).show();
		return false;
	}
}
