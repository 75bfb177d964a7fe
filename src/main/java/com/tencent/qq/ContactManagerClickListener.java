/*
 * On click, vibrates, records the activity's uin as the QQ core's last uin, then rebinds the
 * activity's content view.
 */
package com.tencent.qq;

import android.view.View;

class ContactManagerClickListener implements View.OnClickListener{
	final ContactManagerActivity activity;
	
	ContactManagerClickListener(ContactManagerActivity activity){
		this.activity = activity;
	}
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		UICore.getQQ().setLastUin(activity.uin);
        activity.bindViews(activity.contentView);
	}	
}
