/*
 * Stores the tapped OptionItem as owner.selectedItem, then refreshes the adapter so every row
 * re-reads isSelected and only the tapped one stays checked.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tencent.qq.UICore;

/**
 * A tap on an option selects it.
 */
class OptionItemClickListener implements AdapterView.OnItemClickListener {
	final AddFriendOption owner;

	OptionItemClickListener(AddFriendOption owner) {
		this.owner = owner;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		UICore.vibrateOnClick(view);
		owner.selectedItem = (OptionItem) parent.getItemAtPosition(position);
		((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
	}
}
