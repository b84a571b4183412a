/*
 * One point of a history track, parsed from a server reply; each field comes from the same index
 * of the reply's parallel value lists.
 */
package cw.cex.integrate;

/**
 * 历史轨迹的一个点：时间 "yyyy-MM-dd HH:mm:ss"、WGS-84 经纬度、速度、GPS 速度、方向、海拔，
 * 以及该点的驾驶行为标志（0 无；1 急减速，2 急加速，3 急转弯，4 发动机高转速，5 挡位不匹配，6 超速）。
 */
public class MileageFuelForDayData {
	/**
	 * Starts as an empty string, so getTime returns null only if setTime was given null.
	 */
	private String mTime = "";
	private double mLatitude;
	private double mLongitude;
	private float mSpeed;
	private float mGpsSpeed;
	private float mDirection;
	private double mAltitude;
	/**
	 * Holds the behaviour code listed above, as parsed from the reply's flag value. The setter
	 * does not check its range.
	 */
	private int mDboFlag;

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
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

	public float getGpsSpeed() {
		return mGpsSpeed;
	}

	public void setGpsSpeed(float gpsSpeed) {
		mGpsSpeed = gpsSpeed;
	}

	public float getDirection() {
		return mDirection;
	}

	public void setDirection(float direction) {
		mDirection = direction;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}

	public int getDboFlag() {
		return mDboFlag;
	}

	public void setDboFlag(int dboFlag) {
		mDboFlag = dboFlag;
	}
}
