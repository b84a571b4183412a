/*
 * Static helpers for the module's date and time strings, plus a rounding to two decimals. Each
 * method parses with a new SimpleDateFormat, because instances hold state and are not thread-safe.
 * When a string cannot be parsed, each method falls back to a fixed result.
 */
package cw.cex.data.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期为 "yyyy-MM-dd"，时间为 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateTools {
	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	/** 四舍五入到两位小数 */
	public static float prograinFloatTo2(float value) {
		// Example: 3.14159f becomes 314.159, which rounds to 314, then 3.14; Math.round rounds
		// halves up.
		return Math.round(value * 100) / 100f;
	}

	/** now 比 last 晚 seconds 秒以上时为 true；时间无法解析时也为 true */
	public static boolean isAfter(String last, String now, int seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME, Locale.US);
		try {
			Date lastDate = sdf.parse(last);
			Date nowDate = sdf.parse(now);
			// The comparison is strict: with seconds set to 60, times exactly 60 seconds apart
			// give false and times 61 seconds apart give true.
			return nowDate.getTime() - lastDate.getTime() > seconds * 1000L;
		} catch (ParseException e) {
			return true;
		}
	}

	/** from 到 to 的天数，含两端；无法解析时为 0 */
	public static int getDays(String from, String to) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE, Locale.US);
		try {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(sdf.parse(from));
			Calendar c2 = Calendar.getInstance();
			c2.setTime(sdf.parse(to));
			int days = 0;
			// Steps one day at a time: equal dates give 1, consecutive dates give 2, and a to
			// before from gives 0.
			while (!c1.after(c2)) {
				days++;
				c1.add(Calendar.DAY_OF_MONTH, 1);
			}
			return days;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** date 之后第 n 天 */
	public static String getAfterDate(String date, int n) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE, Locale.US);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			// Calendar carries over month and year ends, and a negative n goes back in time.
			c.add(Calendar.DAY_OF_MONTH, n);
			return sdf.format(c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}
}
