/*
 * Formats an EditText as a card number in space-separated groups of four. onTextChanged works out
 * where the cursor should land once spaces are added. afterTextChanged strips every space,
 * reinserts them and restores the cursor. editCount stops the watcher from reformatting after its
 * own setText.
 */
package com.pingan.carselfservice.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class BankAccountWatcher implements TextWatcher {
	EditText text ;
	int cursorPos;
	int editCount = 1;
	int editPos;

    public BankAccountWatcher(EditText _text) {
	text = _text;
    }
	
   
    public void afterTextChanged(Editable s) {
    	if (editCount > 1) {
    		String cardStr = text.getText().toString();
    		StringBuffer sb = new StringBuffer();
    		sb.append(cardStr.replace(" ", ""));
    		int spaceNum = sb.length()/4;
    		// Inserts from the highest position down so earlier inserts don't shift later ones; a
    		// length that is a multiple of 4 gets a trailing space, so 1234 becomes "1234 ".
    		for (int i = spaceNum; i > 0; i--) { //1234 5678 910
    			sb.insert(i*4, " ");
    		}  
    		// The following setText re-fires onTextChanged, which raises this to 1, so the nested
    		// afterTextChanged skips.
    		editCount = 0;
    		text.setText(sb);
    		text.setSelection(cursorPos, cursorPos);
    	}
    }

   
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

  
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	if (count == 0) {
	    cursorPos = start;
	} else {
	    if (editCount != 0) {
		cursorPos = start;
		int charCount = s.subSequence(start, start + count).toString()
			.replace(" ", "").length();
		// Example: typing 4 after 123 gives start 3, charCount 1 and spaceNum 0, so the cursor is
		// 4; since 4 % 5 == 4 it moves to 5, past the new space.
		int spaceNum = ((charCount + start) / 5 - start / 5);
		charCount += spaceNum;
		cursorPos += charCount;
		if (cursorPos > 1) {
		    if (cursorPos % 5 == 0 || cursorPos % 5 == 4) {
			cursorPos++;
		    }
		}
	    }
	    editCount++;
	}
    }

}
