package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class ContactListItemClickListener2 implements AdapterView.OnItemClickListener{
	final ContactListActivity activity;

	ContactListItemClickListener2(ContactListActivity activity){
		this.activity=activity;
	}
	/**
	 * Vibrates, then passes the clicked row and its position to handleViewTap, always with 0.
	 */
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		UICore.vibrateOnClick(view);
		ContactListActivity.access$2700(activity, view, 0, i);
	}

}
