/*
 * Click listener that sends message 300 through its handler, the same code BarCommentClickListener
 * sends. createReplyBar uses it for the third button.
 */
package com.tencent.qzone.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BarReplyClickListener implements View.OnClickListener {
	final Handler handler;

	BarReplyClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		Message msg = handler.obtainMessage(300);
		handler.sendMessage(msg);
	}

}
