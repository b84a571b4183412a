/*
 * Callback that receives the track points requested through IProtocolHelper.requestHistoryTrack.
 */
package cw.cex.data;

import cw.cex.integrate.MileageFuelForDayData;

import java.util.ArrayList;

/**
 * 服务器返回的历史轨迹点（按时间先后；无数据为空列表，无应答为 null）。
 */
public interface IHistoryTrackReceiver {
	void OnReceivedHistoryTrack(ArrayList<MileageFuelForDayData> datas);
}
