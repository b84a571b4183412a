/*
 * Wraps the Baidu location client as a lazily created singleton. init builds a client with given
 * options and routes its callbacks through one internal listener, which records the latest
 * successful longitude, latitude and city before passing the result to the single screen listener,
 * if any. start and stop do nothing until init has run.
 */
package com.pingan.carselfservice.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装（单例）：CSSApplication 初始化并开启定位，各界面读取最近一次定位的结果，
 * 或设置一个监听器并请求一次定位。结果字段在通知监听器之前更新。
 */
public class BaiduLocation
{
	/** 最近一次定位是否成功 */
	public static boolean LOCAITON_SUCCESS = false;
	/** 最近一次成功定位的经度、纬度、城市（城市名不带“市”字，与城市列表一致） */
	public String LOCAITON_LONITUDE = "";
	public String LOCAITON_LATITUDE = "";
	public String LOCAITON_CITY = "";

	private static BaiduLocation mInstance = null;
	private LocationClient mLocationClient = null;
	// 只有一个监听器位置，后设置的替换先前的
	private BDLocationListener mBDLocationListener = null;
	/**
	 * Bound to the main looper, so the failure callback posted by requestLocation runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private BaiduLocation()
	{
	}

	public static synchronized BaiduLocation instance()
	{
		// synchronized on the class, so concurrent first calls still create a single instance.
		if (mInstance == null)
		{
			mInstance = new BaiduLocation();
		}
		return mInstance;
	}

	/**
	 * 以新的参数重建定位客户端；原先的客户端停止
	 */
	public void init(Context ctx, LocationClientOption option)
	{
		// Stopping the old client first keeps two clients from both delivering to the shared
		// listener.
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(ctx);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	public void start()
	{
		if (mLocationClient != null)
		{
			mLocationClient.start();
		}
	}

	public void stop()
	{
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
	}

	/**
	 * 请求一次定位；未初始化时直接通知定位失败
	 */
	public void requestLocation()
	{
		if (mLocationClient != null)
		{
			mLocationClient.requestLocation();
		} else
		{
			// Without a client, the failure is still delivered later, on the main thread, so
			// callers see the same async callback as a real request.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mMyLocationListener.onReceiveLocation(null);
				}
			});
		}
	}

	public void setBDLocationListener(BDLocationListener listener)
	{
		mBDLocationListener = listener;
	}

	public void removeBDLocationListener()
	{
		mBDLocationListener = null;
	}

	/**
	 * 先更新结果字段，再转给界面的监听器：成功时给出定位结果，失败时给 null
	 */
	private BDLocationListener mMyLocationListener = new BDLocationListener()
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Only GPS and network fixes count as success; a null location or any other location
			// type is treated as failure.
			boolean success = location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation);
			if (success)
			{
				LOCAITON_LONITUDE = String.valueOf(location.getLongitude());
				LOCAITON_LATITUDE = String.valueOf(location.getLatitude());
				String city = location.getCity();
				// A null city keeps the previous city; otherwise a trailing 市 is cut, e.g. "北京市"
				// becomes "北京".
				if (city != null)
				{
					LOCAITON_CITY = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
				}
			}
			// On failure the coordinate and city fields keep their last successful values; only
			// this flag shows they are stale.
			LOCAITON_SUCCESS = success;
			if (mBDLocationListener != null)
			{
				// The screen listener gets null on failure, so it need not check the location type
				// itself.
				mBDLocationListener.onReceiveLocation(success ? location : null);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	};
}
