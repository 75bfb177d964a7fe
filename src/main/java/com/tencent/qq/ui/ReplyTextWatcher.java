/*
 * After each edit, enables the dialog's OK button only when the text has a non-space character, so
 * "  " leaves it disabled.
 */
package com.tencent.qq.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.tencent.qq.R;

/**
 * Save is possible only while the custom reply is not empty.
 */
class ReplyTextWatcher implements TextWatcher {
	final AutoReply autoReply;

	ReplyTextWatcher(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void afterTextChanged(Editable s) {
		// With no dialog there is no button to update, so the edit is ignored.
		if (autoReply.dialog != null) {
			autoReply.dialog.findViewById(R.id.a_dialog_ok_btn).setEnabled(s.toString().trim().length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
