/*
 * Finds "CEX" in any case, then up to four non-digits, then a run of digits, and returns that run.
 * For example "cex: 10086" gives "10086"; null or no match gives an empty string.
 */
package cw.cex.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析服务器发来的CEX短信：正文中 "CEX" 后跟的数字为CEX号码
 */
public class ParseSmsContent {

	private static final Pattern CEX_NUMBER = Pattern.compile("CEX\\D{0,4}?(\\d+)", Pattern.CASE_INSENSITIVE);

	public static boolean isCEXSmsContent(String content) {
		return content != null && CEX_NUMBER.matcher(content).find();
	}

	public static String getSMSCexNumber(String content) {
		if (content == null) {
			return "";
		}
		Matcher m = CEX_NUMBER.matcher(content);
		return m.find() ? m.group(1) : "";
	}
}
