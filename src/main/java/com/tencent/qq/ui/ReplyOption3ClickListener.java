/*
 * Vibrates on the tap, then passes index 2 to CustomReplyClickListener.select, the method all
 * three preset listeners call.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * Picks preset reply 3 (index 2).
 */
class ReplyOption3ClickListener implements View.OnClickListener {
	final AutoReply autoReply;

	ReplyOption3ClickListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		CustomReplyClickListener.select(autoReply, 2);
	}
}
