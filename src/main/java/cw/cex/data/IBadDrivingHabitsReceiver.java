/*
 * Callback that receives the daily bad-driving-habit counts requested through
 * IProtocolHelper.requestBadDrivingHabits.
 */
package cw.cex.data;

import cw.cex.integrate.BadDrivingHabitsDataTimes;

import java.util.ArrayList;

/**
 * 服务器返回的每日不良驾驶习惯次数（null 为无应答）。
 */
public interface IBadDrivingHabitsReceiver {
	void OnReceivedBadDrivingHabits(ArrayList<BadDrivingHabitsDataTimes> datas);
}
