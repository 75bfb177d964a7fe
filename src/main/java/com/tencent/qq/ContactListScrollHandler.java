package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 arrives shortly after a tab was redrawn: the selected row is highlighted again and
 * its action button shown.
 */
class ContactListScrollHandler extends Handler {
    final ContactListActivity activity;

    ContactListScrollHandler(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.refreshSelection();
            activity.showSelectedAction();
        }
    }
}
