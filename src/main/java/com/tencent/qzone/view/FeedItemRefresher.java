/*
 * Runnable that redraws the item's feed-list adapter; FeedItemView.onComplete posts it.
 */
package com.tencent.qzone.view;

class FeedItemRefresher implements Runnable {
	final FeedItemView itemView;

	FeedItemRefresher(FeedItemView view) {
		itemView = view;
	}

	@Override
	public void run() {
		itemView.listView.adapter.notifyDataSetChanged();
	}
}
