/*
 * Opens the create-group dialog, id 0, only while fewer than 14 groups exist; at 14 or more it
 * shows the add_group_hint2 toast instead.
 */
package com.tencent.qq;

import android.view.View;

class FriendGroupCreateClickListener implements View.OnClickListener{
	final FriendGroupManagerListActivity activity;
	
	FriendGroupCreateClickListener(FriendGroupManagerListActivity activity){
		this.activity =activity;
	}
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
        if (this.activity.groups.size() >= 14)
            QqActivity.showToast(activity, 1, activity.getResources().getString(R.string.add_group_hint2));
        else
            this.activity.showDialog(0);
	}

}
