/*
 * Forwards a click on a contact list child row to ContactListActivity.access$2700 with the view
 * and its group and child positions. It returns true so the click counts as handled.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * ContactListActivity的点击子节点响应的控件
 *
 */
class ContactListChildClickListener implements ExpandableListView.OnChildClickListener {
    final ContactListActivity activity;

    @Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
        ContactListActivity.access$2700(activity, v, groupPosition, childPosition);
        return true;
	}
    
    ContactListChildClickListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }
}
