/*
 * Runnable that selects all text in the signature field and asks InputMethodManager to show the
 * soft keyboard for it. "input_method" is the Context.INPUT_METHOD_SERVICE name, and flag 0
 * requests no special show behaviour.
 */
package com.tencent.qq.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowSoftInputRunnable implements Runnable {
	final NewSign sign;
	final EditText text;
	ShowSoftInputRunnable(NewSign sign, EditText text) {
		this.sign = sign;
		this.text = text;
	}

	public void run() {
		this.text.selectAll();
		((InputMethodManager) this.sign.getContext().getSystemService("input_method")).showSoftInput(this.text, 0);
	}
}
