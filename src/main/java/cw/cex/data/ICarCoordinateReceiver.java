package cw.cex.data;

import cw.cex.integrate.CarCoordinate;

/**
 * 服务器返回或推送的车辆位置。isRealTime 为实时跟踪推送的点；请求无应答时 coordinate 为 null。
 */
public interface ICarCoordinateReceiver {
	void OnReceivedCarCoordinate(CarCoordinate coordinate, boolean isRealTime);
}
