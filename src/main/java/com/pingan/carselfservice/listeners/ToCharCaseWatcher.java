/*
 * Forces an EditText to all upper case (converType true) or all lower case as the user types.
 * onTextChanged records the end of the inserted text. afterTextChanged rewrites the text only if
 * conversion changes it, then restores the cursor.
 */
package com.pingan.carselfservice.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

public class ToCharCaseWatcher implements TextWatcher {
	EditText mEdit;
	boolean mConverType = false;

	boolean isbefor = false;
	int afterLenght = 0;
	int beforeLenght = 0;
	int cursorPos = 0;

	public ToCharCaseWatcher(EditText edit, boolean converType) {
		mEdit = edit;
		mConverType = converType;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		cursorPos = start + count;
	}

	@Override
	public void afterTextChanged(Editable edt) {
		String oldtext = mEdit.getText().toString();
		String newText = mConverType ? (oldtext.toUpperCase(Locale.getDefault()))
				: (oldtext.toLowerCase(Locale.getDefault()));
		// Stops recursion: the setText below re-fires this method, but the text then already
		// matches.
		if (!newText.equals(oldtext)) {
			// Saved first because setText re-enters onTextChanged and overwrites cursorPos.
			int bakpos = cursorPos;
			mEdit.setText(newText);
			mEdit.setSelection(bakpos, bakpos);
		}

	}

}
