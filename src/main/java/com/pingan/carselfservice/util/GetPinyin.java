/*
 * Converts Chinese text to lowercase, toneless pinyin through pinyin4j for city search. Both
 * public methods build one output format per call and run each character through toPinyin, keeping
 * any character without a reading unchanged.
 */
package com.pingan.carselfservice.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），用于城市搜索
 */
public class GetPinyin {

	private static HanyuPinyinOutputFormat getFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * 取汉字的第一个读音，非汉字返回 null
	 */
	private static String toPinyin(char c, HanyuPinyinOutputFormat format) {
		try {
			// pinyin4j gives null for non-Chinese characters and several readings for polyphonic
			// ones; only pinyins[0] is kept.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 完整拼音，例如 "北京" 得到 "beijing"；非汉字原样保留
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = getFormat();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c, format);
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * 拼音首字母，例如 "北京" 得到 "bj"；非汉字原样保留
	 */
	public static String getPinYinHeadChar(String src) {
		HanyuPinyinOutputFormat format = getFormat();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c, format);
			// Example: "北京2" gives "bj2", because the digit has no reading and is appended
			// unchanged.
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}
}
