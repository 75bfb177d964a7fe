/*
 * Runnable that makes the album adapter's parent view refresh its own adapter when run.
 */
package com.tencent.qzone.view;

class AlbumAdapterRefresher implements Runnable {
	final QZoneAlbumView.AlbumAdapter adapter;

	AlbumAdapterRefresher(QZoneAlbumView.AlbumAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.parent.adapter.notifyDataSetChanged();
	}
}
