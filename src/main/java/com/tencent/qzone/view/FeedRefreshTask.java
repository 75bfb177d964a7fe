/*
 * TimerTask that, on the timer's thread, only sends the empty message 10001 to the feed list's
 * handler.
 */
package com.tencent.qzone.view;

import java.util.TimerTask;

class FeedRefreshTask extends TimerTask {
	final QZoneFeedListView feedList;

	FeedRefreshTask(QZoneFeedListView feedList) {
		this.feedList = feedList;
	}

	@Override
	public void run() {
		feedList.handler.sendEmptyMessage(10001);
	}

}
