package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * Picks the custom reply (index 3) and opens its editor.
 */
class CustomReplyClickListener implements View.OnClickListener {
	final AutoReply autoReply;

	CustomReplyClickListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		select(autoReply, 3);
		autoReply.showEditDialog();
	}

	/**
	 * Makes reply index the only checked choice.
	 */
	static void select(AutoReply autoReply, int index) {
		autoReply.replyOption1Box.setChecked(false);
		autoReply.replyOption2Box.setChecked(false);
		autoReply.replyOption3Box.setChecked(false);
		autoReply.customReplyBox.setChecked(false);
		autoReply.replyIndex = index;
		autoReply.updateViews();
	}
}
