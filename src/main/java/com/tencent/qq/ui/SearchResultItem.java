package com.tencent.qq.ui;

import android.graphics.Bitmap;

/**
 * One buddy found by a search, as a result row shows it.
 */
public class SearchResultItem {

	private final String nickname;
	private final Bitmap avatar;

	public SearchResultItem(String nickname, Bitmap avatar) {
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public Bitmap getAvatar() {
		return avatar;
	}
}
