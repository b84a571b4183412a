/*
 * Callback for requestMileageAndFuel, which delivers one MileageAndFuelData per day.
 */
package cw.cex.data;

import cw.cex.integrate.MileageAndFuelData;

import java.util.ArrayList;

/**
 * 服务器返回的每日里程油耗（null 为无应答）。
 */
public interface IMileageAndFuelReceiver {
	void OnReceivedMileageAndFuel(ArrayList<MileageAndFuelData> datas);
}
