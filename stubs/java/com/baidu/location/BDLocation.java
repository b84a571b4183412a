// Stand-in for the Baidu location SDK (not served): one location result, built by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation
{
	/** GPS 定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 无法定位 */
	public static final int TypeCriteriaException = 62;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private int mLocType = TypeCriteriaException;
	private double mLatitude;
	private double mLongitude;
	private String mCity;

	BDLocation(int locType, double latitude, double longitude, String city)
	{
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public int getLocType()
	{
		return mLocType;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	/** 城市名，无地址信息时为 null */
	public String getCity()
	{
		return mCity;
	}
}
