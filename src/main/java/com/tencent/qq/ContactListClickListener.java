/*
 * Listener for a ContactListActivity button that hands the click to the activity's relogin method.
 */
package com.tencent.qq;

import android.view.View;

/**
 * ContactListActivity按钮的点击监听器
 *
 */
class ContactListClickListener implements View.OnClickListener {
    final ContactListActivity activity;
    @Override
	public void onClick(View v) {
    	// Vibrates, then logs in again.
    	UICore.vibrateOnClick(v);
        activity.relogin();
	}
    
    ContactListClickListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
