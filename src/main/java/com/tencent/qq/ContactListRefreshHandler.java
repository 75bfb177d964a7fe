/*
 * Handler that refreshes the contact list adapters through notifyAdapters on every message,
 * whatever its what code.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

/**
 * ContactListActivity的刷新列表Handler
 *
 */
class ContactListRefreshHandler extends Handler {
    final ContactListActivity activity;

    @Override
	public void handleMessage(Message msg) {
        activity.notifyAdapters();
	}
	
	ContactListRefreshHandler(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
