package com.tencent.qq;

import android.view.View;

class ContactListToggleClickListener implements View.OnClickListener{
	final ContactListActivity activity;

	ContactListToggleClickListener(ContactListActivity activity){
		this.activity=activity;
	}
	/**
	 * Tab 2 switches to the alternate view; every other mode goes back to the default view.
	 */
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		if(activity.currentTab==2){
			activity.viewFlipper.setDisplayedChild(1);
		}
		else{
			activity.viewFlipper.setDisplayedChild(0);
		}
	}
}
