/*
 * Keeps the activity's name field on one line by replacing each typed or pasted newline with a
 * space.
 */
package com.tencent.qq;

import android.text.Editable;
import android.text.TextWatcher;

class ContactManagerSearchTextWatcher implements TextWatcher {

	final ContactManagerActivity activity;
	
	ContactManagerSearchTextWatcher(ContactManagerActivity activity){
		this.activity=activity;
	}
	
	public void afterTextChanged(Editable editable) {
	}
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		String s = charsequence.toString();
		// replace line breaks with spaces
		if(s.indexOf('\n')>=0){
			int curPosition = activity.nameEdit.getSelectionEnd();
			String s1 = s.replace('\n', ' ');
			// setText runs this watcher again, but the new text has no newline, so the check stops
			// the recursion; the saved selection end then puts the cursor back.
			activity.nameEdit.setText(s1);
			activity.nameEdit.setSelection(curPosition);
		}
		
	}
	
}
