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
        // Toggles the blink every 500 ms while messages are pending; with none, stopBlink runs and
        // no further message is queued.
        activity.blinkState = !activity.blinkState;
        if (UICore.getQQ().getCurrentBuddy() != null) {
            activity.updateBlink();
        }
        if (UICore.getQQ().getPendingMessages().size() <= 0) {
            activity.stopBlink();
        } else {
            // blinkHandler's queued message 0 is removed on every tick that re-arms.
            activity.blinkHandler.removeMessages(0);
            this.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    ContactListUpdateHandler(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
