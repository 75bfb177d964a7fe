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
    	// Vibrates, then shows settings.
    	UICore.vibrateOnClick(v);
        activity.showSettings();
	}
    
    ContactListClickListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
