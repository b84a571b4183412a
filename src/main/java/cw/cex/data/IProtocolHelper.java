/*
 * Request interface of a server connection. Each request method takes a receiver that gets the
 * reply, and addIViolationReceiver registers a receiver for the violations the server pushes. Date
 * and time arguments are passed as strings in the formats given above.
 */
package cw.cex.data;

import cw.cex.ui.alarmManage.IAlarmMessageReceiver;
import cw.cex.ui.task_of_car.ITaskOfCarReceiver;

/**
 * 连接上的各项请求。应答都在主线程回调。日期为 "yyyy-MM-dd"，时间为 "yyyy-MM-dd HH:mm:ss"。
 */
public interface IProtocolHelper {
	void requestServerPreference(IPreferenceReceiver receiver);

	void requestGetSMSCode(String phone, String cexNumber, IGetSMSCodeReceiver receiver);

	void requestVerifySMSCode(String code, String phone, String cexNumber, IVerifyMSCodeReceiver receiver);

	boolean requsetTaskOfCar(ITaskOfCarReceiver receiver);

	void addIAlarmMessageReceiver(IAlarmMessageReceiver receiver);

	void addIViolationReceiver(IViolationReceiver receiver);

	/** 每日里程、油耗、驾驶时间（from 到 to，每天一行） */
	void requestMileageAndFuel(String from, String to, IMileageAndFuelReceiver receiver);

	/** 每日不良驾驶习惯次数（from 到 to，每天一行） */
	void requestBadDrivingHabits(String from, String to, IBadDrivingHabitsReceiver receiver);

	/** 车辆当前位置 */
	void requestCarCoordinate(ICarCoordinateReceiver receiver);

	/** 开始（true）或停止实时跟踪；开始后服务器推送的每个位置都交给 receiver */
	void requestRealTimeTrack(boolean start, ICarCoordinateReceiver receiver);

	/** 时间段内的历史轨迹 */
	void requestHistoryTrack(String fromTime, String toTime, IHistoryTrackReceiver receiver);
}
