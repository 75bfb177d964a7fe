/*
 * Handler of the authorisation-request screen. Each message first goes to the shared MainActivity
 * handler. Message 20 is then handed to AddFriend.handleAddResult, after which the loading
 * indicator is cancelled and the screen is finished.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.MainActivity;

class RequestHandler extends Handler {
	final RequestAuthorition authorition;
	RequestHandler(RequestAuthorition authorition) {
		this.authorition = authorition;
	}

	public void handleMessage(Message msg) {
		MainActivity.getMessageHandler().handleMessage(msg);
		switch (msg.what) {
		case 20:
			AddFriend.handleAddResult(this.authorition, msg);
			// loadingCanceler must be non-null when message 20 arrives, since it is cancelled here
			// without a check.
			this.authorition.loadingCanceler.cancel();
			this.authorition.finish();
			break;
		default:
		}
	}
}
