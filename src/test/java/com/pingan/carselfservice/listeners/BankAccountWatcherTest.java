/*
 * Checks that the watcher regroups a bank number into blocks of four, both when typed digit by
 * digit with the cursor kept at the end and when a whole string is set.
 */
package com.pingan.carselfservice.listeners;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankAccountWatcherTest {
	private EditText mEdit;

	@Before
	public void setUp() {
		mEdit = new EditText(RuntimeEnvironment.getApplication());
		mEdit.addTextChangedListener(new BankAccountWatcher(mEdit));
	}

	@Test
	public void typedDigitsAreGroupedInFoursWithTheCursorAtTheEnd() {
		for (char c : "622200001".toCharArray()) {
			// Inserting at the cursor one character at a time imitates typing; the watcher
			// reformats after each insert.
			mEdit.getText().insert(mEdit.getSelectionEnd(), String.valueOf(c));
		}
		assertEquals("6222 0000 1", mEdit.getText().toString());
		// 11 is the length of "6222 0000 1", so the cursor is at the end.
		assertEquals(11, mEdit.getSelectionEnd());
	}

	@Test
	public void pastedNumberIsRegrouped() {
		mEdit.setText("62 22000011");
		assertEquals("6222 0000 11", mEdit.getText().toString());
	}
}
