/*
 * Forwards every message, whatever its contents, to the activity's notifyAdapters, so the lists
 * are refreshed on this handler's thread.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class ContactListHandler extends Handler{
	
	final ContactListActivity activity;
	
	ContactListHandler(ContactListActivity activity){
		super();
		this.activity= activity;
	}
	public void handleMessage(Message message) {
		activity.notifyAdapters();
	}
}
