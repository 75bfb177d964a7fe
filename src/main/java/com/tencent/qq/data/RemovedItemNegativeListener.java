package com.tencent.qq.data;

import android.view.View;

/**
 * "No" on the timed-out message: the list is redrawn without it as well; time is the number the
 * removed row carried.
 */
class RemovedItemNegativeListener implements View.OnClickListener {
	final ChatMsgListAdapter adapter;
	final long time;

	RemovedItemNegativeListener(ChatMsgListAdapter adapter, long time) {
		this.adapter = adapter;
		this.time = time;
	}

	public void onClick(View v) {
		adapter.notifyDataSetChanged();
	}
}
