package com.tencent.qzone.view;

/**
 * Reaches the grid through the adapter's parent field and tells it to refresh its data.
 */
class PhotoGridRefresher implements Runnable {
	final PhotoGridView.PhotoAdapter adapter;

	PhotoGridRefresher(PhotoGridView.PhotoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.parent.gridView.notifyDataSetChanged();
	}
}
