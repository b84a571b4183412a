/*
 * Callback that receives the vehicle profile from requestServerPreference.
 */
package cw.cex.data;

import cw.cex.integrate.KeyValuePair;

/**
 * 服务器上的车辆资料（键为 IPreference 的字符串键）。
 */
public interface IPreferenceReceiver {
	void OnReceivedPreference(KeyValuePair[] prefercences);
}
