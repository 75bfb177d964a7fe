/*
 * Vibrates on the tap, then passes index 1 to CustomReplyClickListener.select, shared with the
 * other preset reply listeners.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * Picks preset reply 2 (index 1).
 */
class ReplyOption2ClickListener implements View.OnClickListener {
	final AutoReply autoReply;

	ReplyOption2ClickListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		CustomReplyClickListener.select(autoReply, 1);
	}
}
