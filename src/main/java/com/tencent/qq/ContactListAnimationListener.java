/*
 * Listens to the contact list's tab-switch animation, and only its end does anything. At the end
 * it selects the current tab in the main activity's tab strip and enables the friend list.
 */
package com.tencent.qq;

import android.view.animation.Animation;

import com.tencent.qq.widget.IphoneTreeView;

/**
 * TranslateAnimation的AnimationListener的控件
 *
 */
class ContactListAnimationListener implements Animation.AnimationListener {
    final ContactListActivity activity;

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.mainActivity.getTabStrip().selectTab(activity.currentTab);  
        ((IphoneTreeView)activity.friendListView).setEnabled(true); 
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
    
    ContactListAnimationListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
