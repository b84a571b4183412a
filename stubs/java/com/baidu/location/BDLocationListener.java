// Stand-in for the Baidu location SDK (not served): the listener a LocationClient calls with each result.
package com.baidu.location;

public interface BDLocationListener
{
	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation poiLocation);
}
