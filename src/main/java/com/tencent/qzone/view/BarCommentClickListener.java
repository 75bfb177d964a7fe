/*
 * Click listener that obtains message 300 from its handler and sends it. BarReplyClickListener
 * sends the same code.
 */
package com.tencent.qzone.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BarCommentClickListener implements View.OnClickListener {
	final Handler handler;

	BarCommentClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		Message msg = handler.obtainMessage(300);
		handler.sendMessage(msg);
	}

}
