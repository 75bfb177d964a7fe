/*
 * Vibrates on any row click; only in type 0 does it also choose the group already stored in
 * selectedGroup.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class FriendGroupItemClickListener implements AdapterView.OnItemClickListener{
	final FriendGroupManagerListActivity activity;

	FriendGroupItemClickListener(FriendGroupManagerListActivity activity){
		this.activity=activity;
	}
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		UICore.vibrateOnClick ((View) null);
		if(activity.type == 0){
			activity.chooseGroup(activity.selectedGroup.id);
		}
	}
}
