/*
 * SimpleAdapter for the group info list that builds each row in the usual way and then makes the
 * row view focusable, so rows can take focus during key navigation.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;

class GroupInfoAdapter extends SimpleAdapter {
	final GroupInfo groupInfo;

	GroupInfoAdapter(GroupInfo groupInfo, Context context, List data, int resId, String[] from, int[] items) {
		super(context, data, resId, from, items);
		this.groupInfo = groupInfo;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vc = super.getView(position, convertView, parent);
		vc.setFocusable(true);

		return vc;
	}
}
