/*
 * Deletes the activity's buddy when tapped, taking one of two paths depending on the delete_cache
 * checkbox. When checked, the buddy and its cache are removed and type stays 0; otherwise type
 * comes from getBuddyType. Only a type of 0 counts as success: it shows a toast, clears the buddy
 * from search data and the chat header, notifies the contact list and finishes the activity. Any
 * other type shows the failure toast.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.utils.SearchDBTools;
import com.tencent.qq.widget.MyCheckBox;

class ContactManagerDeleteClickListener implements android.view.View.OnClickListener{
	
	final ContactManagerActivity activity;
	
	/**
	 * View that is searched for the delete_cache checkbox; it is not the clicked view passed to
	 * onClick.
	 */
	final View view;
	
	ContactManagerDeleteClickListener(ContactManagerActivity activity,View view ){
		this.activity=activity;
		this.view =view;	
	}
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		short type=0;

        if (((MyCheckBox) this.view.findViewById(R.id.delete_cache)).isChecked()) {
            UICore.getQQ().removeBuddyAndCache((BuddyRecord) activity.buddy);
            if (UICore.getInstance().chatHeader != null) {
                UICore.getInstance().chatHeader.removeBuddy(activity.buddy.getUin());
            }
        } else {
            type = UICore.getQQ().getBuddyType((BuddyRecord) activity.buddy);
        }
        if (type == 0) {
            QqActivity.showToast(activity, 0, activity.getString(R.string.removebuddy_success));
            // delete buddy contacts info
            SearchDBTools.clearBuddy(activity.buddy.getUin());
            if (UICore.getInstance().chatHeader != null) {
                UICore.getInstance().chatHeader.removeBuddy(activity.buddy.getUin());
            }
            activity.notifyContactListChanged();
            activity.finish();
        }
        else {
            QqActivity.showToast(activity, 1, activity.getString(R.string.removebuddy_failed));
        }
	}
	
}
