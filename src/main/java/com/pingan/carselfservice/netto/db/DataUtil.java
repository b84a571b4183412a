/*
 * Formats the current time with a caller pattern, optionally shifted by a number of minutes.
 */
package com.pingan.carselfservice.netto.db;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间工具：按格式取当前时间，或当前时间加减若干分钟
 */
public class DataUtil {

	public static String getCurTime(String fmt) {
		return new SimpleDateFormat(fmt).format(Calendar.getInstance().getTime());
	}

	/**
	 * 当前时间加 minutes 分钟（负数为减）
	 */
	public static String getCurTimeAddM(int minutes, String fmt) {
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls over fields, e.g. adding 90 minutes at 23:00 gives 00:30 on the next day.
		calendar.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat(fmt).format(calendar.getTime());
	}
}
