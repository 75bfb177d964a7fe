/*
 * Item-click listener for the request list. It gives click feedback and forwards parent, view,
 * position and id unchanged to RequestAuthorition.handleItemClick.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.qq.UICore;

class RequestItemClickListener implements AdapterView.OnItemClickListener {
	final RequestAuthorition authorition;
	RequestItemClickListener(RequestAuthorition authorition) {
		this.authorition = authorition;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		UICore.vibrateOnClick(view);
		this.authorition.handleItemClick(parent, view, position, id);
	}
}
