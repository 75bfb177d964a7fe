/*
 * Handler that offers each message first to the activity's currentView. The activity handles the
 * message only when there is no current view or handleOtherMessage returns false.
 */
package com.tencent.qzone;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final QZoneBaseActivity activity;

    MessageHandler(QZoneBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if(activity.currentView == null || !activity.currentView.handleOtherMessage(message))
            activity.handleMessage(message);
    }
}
