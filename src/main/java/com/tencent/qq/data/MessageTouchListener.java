package com.tencent.qq.data;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on a message row: a new press forgets the row picked for the menu by an earlier long
 * press. The touch is not consumed, so click and long press still follow.
 */
class MessageTouchListener implements View.OnTouchListener {
	final ChatMsgListAdapter adapter;

	MessageTouchListener(ChatMsgListAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.pendingPosition = -1;
		}
		return false;
	}
}
