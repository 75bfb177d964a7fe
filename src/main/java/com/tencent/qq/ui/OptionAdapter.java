/*
 * Turns owner's optionItems into single-choice rows. Each row shows an item's name and is checked
 * when that item is the owner's selectedItem, so a new selection shows once the adapter is
 * notified.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The options of AddFriendOption as single-choice rows; the selected item is checked.
 */
class OptionAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final AddFriendOption owner;

	OptionAdapter(Context context, AddFriendOption owner) {
		this.inflater = LayoutInflater.from(context);
		this.owner = owner;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return owner.optionItems == null ? 0 : owner.optionItems.size();
	}

	public Object getItem(int position) {
		return owner.optionItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so any convertView must be a CheckedTextView from
		// this layout.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : inflater
				.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		OptionItem item = (OptionItem) getItem(position);
		row.setText(item.name);
		row.setChecked(item.isSelected());
		return row;
	}
}
