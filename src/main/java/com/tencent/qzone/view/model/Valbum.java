/*
 * Wraps one Album and maps each view getter to one Album field, which is read again on every call.
 */
package com.tencent.qzone.view.model;

import cannon.Album;

public class Valbum {

	/**
	 * Stored as given; with a null album, every getter throws NullPointerException.
	 */
	private Album album;

	public Valbum(Album album) {
		this.album = album;
	}

	public String getName() {
		return album.getTitle();
	}

	public String getDescription() {
		return album.getAlbumId();
	}

	public String getCoverUrl() {
		return album.getCover();
	}

	public long getId() {
		return album.getUin();
	}

	public int getPhotoCount() {
		return album.getTotal();
	}
}
