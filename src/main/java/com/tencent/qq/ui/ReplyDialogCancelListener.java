package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * Closes the custom reply editor; the box keeps the text it had.
 */
class ReplyDialogCancelListener implements View.OnClickListener {
	final AutoReply autoReply;

	ReplyDialogCancelListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		autoReply.customReplyBox.setText(autoReply.savedCustomReply);
		autoReply.dismissDialog();
	}
}
