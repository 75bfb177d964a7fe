/*
 * Vibrates on the tap, then passes index 0 to CustomReplyClickListener.select, the same method the
 * other preset listeners call.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * Picks preset reply 1 (index 0).
 */
class ReplyOption1ClickListener implements View.OnClickListener {
	final AutoReply autoReply;

	ReplyOption1ClickListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		CustomReplyClickListener.select(autoReply, 0);
	}
}
