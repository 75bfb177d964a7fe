/*
 * Editor-action listener for the signature input that handles no action itself; returning false
 * leaves every IME action to the default TextView behaviour.
 */
package com.tencent.qq.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class NewSignEditorListener implements TextView.OnEditorActionListener {
	final NewSign sign;
	NewSignEditorListener(NewSign sign) {
		this.sign = sign;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
