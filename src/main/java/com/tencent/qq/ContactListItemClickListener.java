/*
 * Decides whether a tap on a contact row opens a chat or only selects the row. On tab 1 or 2, a
 * row whose tag differs from that tab's selected record is only selected. A matching row, or any
 * row on tab 0 (which also selects it), opens a chat for its CommonBuddyRecord.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;

/**
 * 
 * 联系人列表项的点击监听器
 *
 */
class ContactListItemClickListener implements View.OnClickListener {
    final ContactListActivity activity;
    
    @Override
	public void onClick(View v) {
        if (v != null) {
        	UICore.vibrateOnClick(v);
            boolean canResponse = false;
            if (activity.currentTab == 1 
                    && activity.selectedRecord != v.getTag()) {    
                canResponse = false;
            } else if (activity.currentTab == 2 
                    && activity.selectedListRecord != v.getTag()) {
                canResponse = false;
            } else {
                if (activity.currentTab == 0) {
                    activity.setSelectedView(v);
                }
                canResponse = true;
            }
            if (canResponse) {
                // The row id must be below getGroupSize() - 1: with group size 5, only ids 0 to 3
                // open a chat.
                if (v.getId() < activity.friendAdapter.getGroupSize() - 1) {
                    activity.openChat((CommonBuddyRecord)v.getTag());
                }
            } else {
                activity.setSelectedView(v);
            }
        }
	}
    
    ContactListItemClickListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
