package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

/**
 * 用来更新消息的，有新消息出现的时候更新一下
 *
 */
class ContactListUpdateHandler extends Handler {
    final ContactListActivity activity;

    @Override
    public void handleMessage(Message msg) {
        // Toggles the blink every 500 ms while messages are pending; with none, resetPendingState runs and
        // no further message is queued.
        activity.showAllGroups = !activity.showAllGroups;
        activity.reloadPending();
        if (UICore.getBuddyManager().getUnreadBuddies().size() <= 0) {
            activity.resetPendingState();
        } else {
            // refreshHandler's queued message 0 is removed on every tick that re-arms.
            activity.refreshHandler.removeMessages(0);
            this.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    ContactListUpdateHandler(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
