/*
 * Holds one location manager and listener in static fields; unregisterListener removes updates
 * only when both are set, then clears both, so a repeat call does nothing.
 */
package cw.cex.ui.LocationUtil;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 手机定位：保存注册到LocationManager的监听，关闭时注销
 */
public class AgpsLocationUtil {

	private static LocationManager mLocationManager;
	private static LocationListener mLocationListener;

	/**
	 * 关闭位置服务
	 */
	public static void unregisterListener() {
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mLocationManager = null;
		mLocationListener = null;
	}
}
