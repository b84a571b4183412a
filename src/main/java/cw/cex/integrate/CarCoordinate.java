/*
 * Plain value holder for one vehicle fix, filled in through setters and passed to
 * ICarCoordinateReceiver listeners.
 */
package cw.cex.integrate;

/**
 * 车辆的一个定位点（WGS-84 经纬度），时间为 UTC 的 "yyMMddHHmmss"。
 */
public class CarCoordinate {
	/**
	 * Numeric fields start at 0 until set, so an unfilled point reads as latitude 0 and longitude
	 * 0.
	 */
	private double mAltitude;
	private double mLatitude;
	private double mLongitude;
	private float mSpeed;
	private float mOrientation;
	/**
	 * Starts as "" so that getTime gives an empty string, not null, until a time is set.
	 */
	private String mTime = "";
	private float mPrecision;

	public double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public float getOrientation() {
		return mOrientation;
	}

	public void setOrientation(float orientation) {
		mOrientation = orientation;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

	public float getPrecision() {
		return mPrecision;
	}

	public void setPrecision(float precision) {
		mPrecision = precision;
	}
}
