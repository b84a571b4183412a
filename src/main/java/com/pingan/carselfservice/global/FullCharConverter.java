/*
 * Normalises text: every whitespace character, the ideographic space included, is dropped, and
 * full-width ASCII forms shift down by 0xFEE0, e.g. full-width 'Ａ' becomes 'A'.
 */
package com.pingan.carselfservice.global;

/**
 * 全角字符转半角
 */
public class FullCharConverter {

	/**
	 * 将全角英文、数字和符号转换成半角，并且去掉空格（含全角空格）
	 */
	public static String full2HalfChangeAndRemoveBlank(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			if (c == '\u3000' || Character.isWhitespace(c)) {
				continue;
			}
			if (c >= '\uFF01' && c <= '\uFF5E') {
				c = (char) (c - 0xFEE0);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
