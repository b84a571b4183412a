/*
 * Gives a per-second clock that never repeats a value, plus formatting of now and of a seconds
 * value at a fixed +08:00 offset.
 */
package cw.cex.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具。getSystem 是以秒计的系统时间，也用作记录的编号，所以每次调用都比上一次大。
 */
public class TimeTool {
	public static final String format4 = "yyyy-MM-dd HH:mm:ss";

	private static long sLastSystem = 0;

	/** 当前时间（秒），严格递增 */
	public static synchronized long getSystem() {
		long now = System.currentTimeMillis() / 1000;
		// Two calls in second 1000 return 1000 and 1001; after a clock step back the values run
		// ahead until the clock catches up.
		if (now <= sLastSystem) {
			now = sLastSystem + 1;
		}
		sLastSystem = now;
		return now;
	}

	/** 按 pattern 格式化的当前时间 */
	public static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** 秒数表示的时刻，以北京时间 "yyyy-MM-dd HH:mm:ss" 给出 */
	public static String parseTimeToChina(long seconds) {
		// Locale.US keeps the digits ASCII; for example 0 gives "1970-01-01 08:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat(format4, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(new Date(seconds * 1000));
	}
}
