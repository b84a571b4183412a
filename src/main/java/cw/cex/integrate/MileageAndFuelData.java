/*
 * Holds one day's mileage, fuel and driving time, filled either from a server reply or from a
 * database row.
 */
package cw.cex.integrate;

/**
 * 一天的里程（km）、油耗（L）与驾驶时间（分钟），日期 "yyyy-MM-dd"。
 */
public class MileageAndFuelData {
	/**
	 * Starts as an empty string, so getDate returns null only if setDate was given null.
	 */
	private String mDate = "";
	private double mMileage;
	private double mFuel;
	private int mDriveTime;

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public double getMileage() {
		return mMileage;
	}

	public void setMileage(double mileage) {
		mMileage = mileage;
	}

	public double getFuel() {
		return mFuel;
	}

	public void setFuel(double fuel) {
		mFuel = fuel;
	}

	public int getDriveTime() {
		return mDriveTime;
	}

	public void setDriveTime(int driveTime) {
		mDriveTime = driveTime;
	}
}
