/*
 * Runnable that shows the feed list header, but only when QZoneBaseActivity reports valid check
 * data.
 */
package com.tencent.qzone.view;

import com.tencent.qzone.QZoneBaseActivity;

class FeedUpdateTask implements Runnable {
	final QZoneFeedListView feedList;

	FeedUpdateTask(QZoneFeedListView feedList) {
		this.feedList = feedList;
	}

	@Override
	public void run() {
		if (QZoneBaseActivity.hasValidCheckData())
			feedList.showHeader();
	}

}
