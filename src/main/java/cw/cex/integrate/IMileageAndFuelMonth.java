/*
 * Contract for daily mileage, fuel and driving time. Sums and row lists read the stored days,
 * requestServerMileageAndFuelMonth refreshes them from the server, and listeners hear when fresh
 * data is stored.
 */
package cw.cex.integrate;

import java.util.ArrayList;

/**
 * 每日里程、油耗、驾驶时间：从服务器取来存在本地，按日期段（"yyyy-MM-dd"，含两端）求和。
 */
public interface IMileageAndFuelMonth {
	double getCountMileage(String from, String to);

	double getCountFuel(String from, String to);

	/** 驾驶时间（分钟） */
	int getCountTime(String from, String to);

	ArrayList<MileageAndFuelData> getMileageAndFuelMonth(String from, String to);

	void requestServerMileageAndFuelMonth(String from, String to);

	void addMileageAndFuelMonthListener(IMileageAndFuelMonthListener listener);

	void removeMileageAndFuelMonthListener(IMileageAndFuelMonthListener listener);
}
