/*
 * Asks the QQ core to remove selectedGroup and shows dialog 2; with no group selected, the click
 * only vibrates.
 */
package com.tencent.qq;

import android.view.View;

class FriendGroupDeleteClickListener implements View.OnClickListener{
	final FriendGroupManagerListActivity activity;
	
	FriendGroupDeleteClickListener(FriendGroupManagerListActivity activity){
		this.activity= activity;
	}
	
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		if(activity.selectedGroup != null){
			UICore.getQQ().removeGroup(activity.selectedGroup.id);
			activity.showDialog(2);
		}
	}
	
}
