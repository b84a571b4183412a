package com.pingan.carselfservice.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetPinyinTest {

	@Test
	public void initialsAndFullPinyinAreLowerCaseAndKeepOtherCharacters() {
		assertEquals("gz", GetPinyin.getPinYinHeadChar("广州"));
		assertEquals("guangzhou", GetPinyin.getPingYin("广州"));
		assertEquals("sh2", GetPinyin.getPinYinHeadChar("上海2"));
		assertEquals("shanghai2", GetPinyin.getPingYin("上海2"));
	}
}
