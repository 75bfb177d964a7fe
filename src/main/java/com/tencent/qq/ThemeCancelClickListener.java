/*
 * Cancel on a theme download: interrupts the download thread if it is alive and removes any queued
 * message 1, the URL message ThemeFileDownloadThread sends.
 */
package com.tencent.qq;

import android.view.View;

class ThemeCancelClickListener implements View.OnClickListener {
	final ThemeSettingActivity activity;
	
	ThemeCancelClickListener(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.downloadThread != null && activity.downloadThread.isAlive()) {
			activity.downloadThread.interrupt();
		}
		activity.reloadHandler.removeMessages(1);
	}
	
}
