/*
 * Vibrates, then finishes the friend-group manager activity; this click changes no group data.
 */
package com.tencent.qq;

import android.view.View;

class FriendGroupCloseClickListener implements View.OnClickListener{
	
	final FriendGroupManagerListActivity activity;
	
	FriendGroupCloseClickListener(FriendGroupManagerListActivity activity){
		this.activity =activity;
	}
	
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
	    activity.finish();
	}

}
