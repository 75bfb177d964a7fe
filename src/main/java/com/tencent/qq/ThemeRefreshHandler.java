/*
 * On any message, redraws the theme list and queues message 0 on initHandler for 1000 ms later.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class ThemeRefreshHandler extends Handler {
	final ThemeSettingActivity activity;
	
	ThemeRefreshHandler(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		activity.initHandler.sendMessageDelayed(activity.initHandler.obtainMessage(0), 1000);
		activity.skinAdapter.notifyDataSetChanged();
	}
}
