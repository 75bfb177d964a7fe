package com.tencent.qzone.view;

/**
 * Tells the grid adapter to refresh its data.
 */
class PhotoGridRefresher implements Runnable {
	final PhotoGridView.PhotoAdapter adapter;

	PhotoGridRefresher(PhotoGridView.PhotoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
