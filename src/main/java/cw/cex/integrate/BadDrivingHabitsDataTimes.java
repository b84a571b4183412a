/*
 * Holds one day's counts of six bad-driving behaviours in an array indexed by flag minus one.
 */
package cw.cex.integrate;

/**
 * 一天的不良驾驶习惯次数，日期 "yyyy-MM-dd"。次序同轨迹点的驾驶行为标志：
 * 1 急减速，2 急加速，3 急转弯，4 发动机高转速，5 挡位不匹配，6 超速。
 */
public class BadDrivingHabitsDataTimes {
	public static final int HABIT_COUNT = 6;

	private String mDate = "";
	private int[] mTimes = new int[HABIT_COUNT];

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	/** flag 为 1..6 */
	public int getTimes(int flag) {
		// Example: flag 6 reads mTimes[5]; a flag outside 1..6 throws
		// ArrayIndexOutOfBoundsException.
		return mTimes[flag - 1];
	}

	public void setTimes(int flag, int times) {
		mTimes[flag - 1] = times;
	}

	/** 当天各项次数之和 */
	public int getTotalTimes() {
		int sum = 0;
		for (int t : mTimes) {
			sum += t;
		}
		return sum;
	}
}
