/*
 * SimpleAdapter for the user info list whose rows are made focusable, so keys or a trackball can
 * move focus onto single rows.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class FocusableListAdapter extends SimpleAdapter {
	FocusableListAdapter(ShowUserInfo showUserInfo, Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.info=showUserInfo;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Set on every call, because the base class may return a reused convertView as well as a
		// new row.
		v.setFocusable(true);
		return v;
	}

	final ShowUserInfo info;
}
