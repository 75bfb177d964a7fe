package com.tencent.qq.data;

import android.view.View;

/**
 * "Yes" on the timed-out message: the list is redrawn without it.
 */
class RemovedItemPositiveListener implements View.OnClickListener {
	final ChatMsgListAdapter adapter;

	RemovedItemPositiveListener(ChatMsgListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		adapter.notifyDataSetChanged();
	}
}
