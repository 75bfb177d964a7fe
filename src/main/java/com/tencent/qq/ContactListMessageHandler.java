/*
 * Dispatches contact list Handler messages by what code. Codes 8 and 18 refresh the expandable
 * view. Codes 7, 8 and 18 may also call access$2500 for the current tab: 8 only on tab 0, and 7 on
 * any tab but 2. Code 22 drops one avatar and refreshes the adapters, 61 loads a group into the
 * shared chat header, and unlisted codes are ignored.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.ui.AddFriend;

/**
 * ContactListActivity的消息Msg控件
 *
 */
class ContactListMessageHandler extends Handler {
    final ContactListActivity activity;

    @Override
    public void handleMessage (Message msg) {
        switch (msg.what) {
        case 4:
            UICore.getInstance().handleLoginResult(msg);
            break;
        case 8:
        	activity.refreshExpandableView();
        	if (activity.currentTab == 0) {
				ContactListActivity.access$2500(activity, activity.currentTab);
			}
            break;
        case 7:
        	if(activity.currentTab!=2) {
        		ContactListActivity.access$2500(activity, activity.currentTab);
        	}
            break;
        case 18:
        	activity.refreshExpandableView();
        	ContactListActivity.access$2500(activity, activity.currentTab);
        	break;
        case 22:
        	// arg1 carries the uin whose avatar is removed.
        	ResProvider.removeAvatar(msg.arg1, false);
            activity.notifyAdapters();
            break;
        case 61:
        	long groupCode = msg.getData().getLong("groupcode");
			UICore.getInstance().chatHeader.loadGroup(groupCode);
			break;
        case 20:
        	AddFriend.handleAddResult(activity, msg);        	
			break;
        }
    }
    
    ContactListMessageHandler(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
