// Stand-in for the Baidu location SDK (not served): the options CSSApplication sets on the location client.
package com.baidu.location;

public class LocationClientOption
{
	public static final int GpsFirst = 1;

	boolean mOpenGps = false;
	int mScanSpan = 0;
	String mAddrType = "";

	public void setOpenGps(boolean openGps)
	{
		mOpenGps = openGps;
	}

	/** 定时定位的间隔 (ms)，小于 1000 时只在请求时定位 */
	public void setScanSpan(int scanSpan)
	{
		mScanSpan = scanSpan;
	}

	/** "all" 时结果带地址 (城市) */
	public void setAddrType(String addrType)
	{
		mAddrType = addrType;
	}

	/** 坐标系名；替身直接给出系统定位的坐标，不做换算 */
	public void setCoorType(String coorType)
	{
	}

	public void setServiceName(String serviceName)
	{
	}

	public void setPriority(int priority)
	{
	}
}
