/*
 * Contract for daily bad-driving counts. An update asks the server, the list reads stored days in
 * a range, and listeners hear when new counts have been stored.
 */
package cw.cex.integrate;

import java.util.ArrayList;

/**
 * 驾驶行为：每日不良驾驶习惯次数（从服务器取来存在本地）与日期段内的评分。
 */
public interface IDrivingBehaviorOptimization {
	/** 0..100 分；日期段内没有数据时为 -1 */
	int getDrivingBehaviorGrade(String from, String to);

	ArrayList<BadDrivingHabitsDataTimes> getBadDrivingHabitsTimesList(String from, String to);

	void updateBadDrivingHabitsTimes(String from, String to);

	void addDrivingBehaviorOptimizationListener(IDrivingBehaviorOptimizationListener listener);

	void removeDrivingBehaviorOptimizationListener(IDrivingBehaviorOptimizationListener listener);
}
