/*
 * Reacts to skin download messages: 0 and 1 are ignored, 2 (logged as finished) saves the update
 * timestamp when DownloadProcessor.downloading is set and refreshes the list, 3 and 5 (error,
 * timeout) log msg.obj and show a restart dialog; others go to DownloadHandler.
 */
package com.tencent.qq;

import android.os.Message;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.skindownload.DownloadHandler;
import com.tencent.qq.skindownload.DownloadProcessor;

class ThemeDownloadHandler extends DownloadHandler {
	final ThemeSettingActivity activity;
	
	ThemeDownloadHandler(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			QLog.logWithTag("gene", "MSG_FINISHED");			
			if (DownloadProcessor.downloading) {
				activity.saveUpdateTimestamp();
			}
			activity.refreshSkinList();
			break;
		case 3:
			QLog.logWithTag("gene", "MSG_ERROR: " + msg.obj);
			activity.showRestartDialog();
			break;
		case 5:
			QLog.logWithTag("gene", "MSG_TIMEOUT: " + msg.obj);
			activity.showRestartDialog();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
