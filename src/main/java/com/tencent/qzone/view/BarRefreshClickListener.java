/*
 * Click listener that obtains message 102 from its handler and sends it. createReplyBar puts it on
 * the first reply-bar button.
 */
package com.tencent.qzone.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BarRefreshClickListener implements View.OnClickListener {
	final Handler handler;

	BarRefreshClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		Message msg = handler.obtainMessage(102);
		handler.sendMessage(msg);
	}

}
