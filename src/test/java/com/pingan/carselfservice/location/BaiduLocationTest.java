/*
 * Sets up the location wrapper with the application's options and records, on each listener call,
 * the static success flag, the stored longitude and latitude, and whether a location arrived. A
 * GPS fix must already be stored when the listener runs. With both providers off there is exactly
 * one failure call with a null location.
 */
package com.pingan.carselfservice.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduLocationTest
{
	private Application mApp;
	private LocationManager mLocationManager;
	private BaiduLocation mBaiduLocation;
	/**
	 * One line per listener call, in the form "success longitude latitude gotLocation".
	 */
	private List<String> mHeard = new ArrayList<String>();

	@Before
	public void setUp()
	{
		mApp = RuntimeEnvironment.getApplication();
		mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		// 与 CSSApplication.startLocationService 相同的参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(15 * 1000);
		option.setAddrType("all");
		// A shared instance, set up again before each test.
		mBaiduLocation = BaiduLocation.instance();
		mBaiduLocation.init(mApp, option);
		mBaiduLocation.start();
		mBaiduLocation.setBDLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				// 监听器运行时结果字段应已更新
				BaiduLocation b = BaiduLocation.instance();
				mHeard.add(BaiduLocation.LOCAITON_SUCCESS + " " + b.LOCAITON_LONITUDE + " " + b.LOCAITON_LATITUDE + " "
						+ (location != null));
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation)
			{
			}
		});
	}

	@Test
	public void aFixFromTheLocationManagerUpdatesTheFieldsBeforeTheListenerHearsOfIt()
	{
		mBaiduLocation.requestLocation();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.05);
		fix.setLatitude(22.55);
		fix.setTime(System.currentTimeMillis());
		// Hands the fix to the listeners registered with the location manager; idling then runs
		// the posted callbacks.
		shadowOf(mLocationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// Shows the fields were already updated when the listener ran.
		assertEquals("true 114.05 22.55 true", mHeard.get(0));
	}

	@Test
	public void noProviderGivesAFailureAndNullToTheListener()
	{
		// With both providers off, the request has no source to ask.
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		mBaiduLocation.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, mHeard.size());
		assertFalse(BaiduLocation.LOCAITON_SUCCESS);
		assertTrue(mHeard.get(0).startsWith("false "));
		assertTrue(mHeard.get(0).endsWith(" false"));
	}
}
