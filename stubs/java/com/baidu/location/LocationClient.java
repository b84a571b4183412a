// Stand-in for the Baidu location SDK (not served): hands locating on to Android's LocationManager and the city to Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient
{
	/** 单次请求等待定位的最长时间 (ms) */
	private static final int REQUEST_TIMEOUT = 30 * 1000;

	private Context mContext;
	private LocationManager mLocationManager;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;
	private boolean mRequesting = false;

	public LocationClient(Context context)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option)
	{
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	/** 开始定位：按 scanSpan 定时给出结果 */
	public void start()
	{
		if (mStarted)
		{
			return;
		}
		mStarted = true;
		if (mOption.mScanSpan < 1000)
		{
			return;
		}
		try
		{
			// Locating goes through Android's LocationManager providers instead of Baidu's own
			// location service, so results need an enabled system provider and the location
			// permission.
			for (String provider : providers())
			{
				mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mUpdates, Looper.getMainLooper());
			}
		} catch (SecurityException e)
		{
			// 没有定位权限：只能在请求时报告失败
		}
	}

	public void stop()
	{
		mStarted = false;
		endRequest();
		mLocationManager.removeUpdates(mUpdates);
	}

	/**
	 * 请求一次定位，结果在主线程交给监听器：先用系统已有的最新位置，没有时等下一次定位，
	 * 无可用定位源或超时则给出定位失败的结果。
	 */
	public int requestLocation()
	{
		Location last = null;
		List<String> providers = new ArrayList<String>();
		try
		{
			providers = providers();
			for (String provider : providers)
			{
				Location l = mLocationManager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
				{
					last = l;
				}
			}
		} catch (SecurityException e)
		{
			providers.clear();
		}
		if (last != null)
		{
			final Location location = last;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					deliver(toBDLocation(location));
				}
			});
			return 0;
		}
		if (providers.isEmpty())
		{
			mHandler.post(mFailure);
			return 0;
		}
		if (!mRequesting)
		{
			mRequesting = true;
			for (String provider : providers)
			{
				mLocationManager.requestLocationUpdates(provider, 0, 0, mOnce, Looper.getMainLooper());
			}
			mHandler.postDelayed(mFailure, REQUEST_TIMEOUT);
		}
		// This stub returns 0 in every case, even before start() or with no listener registered;
		// the Baidu SDK returns nonzero codes for such cases, such as when the service has not
		// started.
		return 0;
	}

	private void endRequest()
	{
		if (mRequesting)
		{
			mRequesting = false;
			mLocationManager.removeUpdates(mOnce);
		}
		mHandler.removeCallbacks(mFailure);
	}

	/** 已开启的定位源，打开 GPS 时 GPS 在前 */
	private List<String> providers()
	{
		List<String> list = new ArrayList<String>();
		if (mOption.mOpenGps && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			list.add(LocationManager.GPS_PROVIDER);
		}
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			list.add(LocationManager.NETWORK_PROVIDER);
		}
		return list;
	}

	private BDLocation toBDLocation(Location location)
	{
		int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		String city = null;
		if ("all".equals(mOption.mAddrType) && Geocoder.isPresent())
		{
			try
			{
				List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (list != null && !list.isEmpty())
				{
					Address address = list.get(0);
					city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
				}
			} catch (Exception e)
			{
				// 取不到地址：结果只有坐标
			}
		}
		return new BDLocation(type, location.getLatitude(), location.getLongitude(), city);
	}

	private void deliver(BDLocation location)
	{
		for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
		{
			l.onReceiveLocation(location);
		}
	}

	private Runnable mFailure = new Runnable()
	{
		@Override
		public void run()
		{
			endRequest();
			deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null));
		}
	};

	private LocationListener mUpdates = new SimpleLocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			deliver(toBDLocation(location));
		}
	};

	private LocationListener mOnce = new SimpleLocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			endRequest();
			deliver(toBDLocation(location));
		}
	};

	private abstract static class SimpleLocationListener implements LocationListener
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	}
}
