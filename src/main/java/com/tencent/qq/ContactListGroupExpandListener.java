/*
 * Keeps group 0 of the contact list exclusive. Expanding group 0 collapses every other expanded
 * group, while expanding any other group collapses only group 0, so non-zero groups may stay open
 * together.
 */
package com.tencent.qq;

import android.widget.ExpandableListView;

/**
 * 组成员列表扩增
 *
 */
class ContactListGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final ContactListActivity activity;
    
    @Override
	public void onGroupExpand(int groupPosition) {
        int number = activity.friendListView.getExpandableListAdapter().getGroupCount();	//获得组的总数
        // The current selection is cleared and the newly expanded group is selected before any
        // collapsing.
        activity.clearSelection();
        activity.friendListView.setSelectedGroup(groupPosition);
        if (groupPosition == 0) {	//第一个组的情况
            for (int i = 1; i < number; i++) {
                if (activity.friendListView.isGroupExpanded(i)) {
                    activity.friendListView.collapseGroup(i);
                }
            }
        } else {
            if (activity.friendListView.isGroupExpanded(0)) {
                activity.friendListView.collapseGroup(0);
            }
        }
	}
    
    ContactListGroupExpandListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
