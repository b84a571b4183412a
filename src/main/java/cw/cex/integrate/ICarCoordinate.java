/*
 * Contract for vehicle position: a one-off request that returns the last known position, a switch
 * to start and stop live tracking, and a history request answered through its own receiver.
 */
package cw.cex.integrate;

import cw.cex.data.ICarCoordinateReceiver;
import cw.cex.data.IHistoryTrackReceiver;

/**
 * 车辆位置：请求当前位置、实时跟踪、历史轨迹。位置在主线程交给各监听者。
 */
public interface ICarCoordinate {
	/** 向服务器请求当前位置；返回最近收到的位置（还没有时为 null） */
	CarCoordinate getCarCoordinate();

	void addCarCoordinateListener(ICarCoordinateReceiver listener);

	void removeCarCoordinateListener(ICarCoordinateReceiver listener);

	/** 开始实时跟踪：服务器推送的每个位置都交给监听者（isRealTime 为 true） */
	void startRealTimeTrack();

	void stopRealTimeTrack();

	boolean isRealTimeTracking();

	/** 时间段（"yyyy-MM-dd HH:mm:ss"）内的历史轨迹 */
	void requestHistoryTrack(String fromTime, String toTime, IHistoryTrackReceiver receiver);
}
