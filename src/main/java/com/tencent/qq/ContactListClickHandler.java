/*
 * Routes message 0 to access$2500 with currentTab read when the message is handled, so the redraw
 * uses whichever tab is showing then.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 redraws the current tab of the buddy list.
 */
class ContactListClickHandler extends Handler {
    final ContactListActivity activity;

    ContactListClickHandler(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            ContactListActivity.access$2500(activity, activity.currentTab);
        }
    }
}
