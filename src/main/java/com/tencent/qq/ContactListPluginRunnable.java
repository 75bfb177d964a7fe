/*
 * When PluginUtils is enabled, saves the installed plugin state and then requests a handshake,
 * both through the activity's PluginUtils instance. Otherwise it does nothing.
 */
package com.tencent.qq;

import com.tencent.qq.plugin.PluginUtils;

/**
 * LoadPlugin的Runnable()方法的控件
 *
 */
class ContactListPluginRunnable implements Runnable {
    final ContactListActivity  activity;

	@Override
	public void run() {
		if (PluginUtils.enabled) {
			PluginUtils.getInstance(activity)
					.saveInstalledState();
			PluginUtils.getInstance(activity)
					.requestHandshake();
		}		
	}
    
    ContactListPluginRunnable(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
