/*
 * Checks that full-width letters and digits become half-width, that full- and half-width blanks
 * are removed, and that Chinese characters stay as they are.
 */
package com.pingan.carselfservice.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FullCharConverterTest {

	@Test
	public void fullWidthLettersAndDigitsBecomeHalfWidthAndBlanksGo() {
		assertEquals("粤B12A3C", FullCharConverter.full2HalfChangeAndRemoveBlank("粤Ｂ　１２Ａ ３Ｃ"));
		assertEquals("京A12345", FullCharConverter.full2HalfChangeAndRemoveBlank(" 京A 12345 "));
	}
}
