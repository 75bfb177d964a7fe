/*
 * Drives the theme screen by message: 0 loads the skin list, fetching it when the static list is
 * still null, and checks for updates once; 1 closes the dialog carried in obj and downloads the
 * file named by the "strurl" extra, as sent by ThemeFileDownloadThread.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qq.skindownload.SkinDownLoad;
import com.tencent.qq.widget.QqDialog;

class ThemeSettingHandler2 extends Handler {
	final ThemeSettingActivity activity;
	
	ThemeSettingHandler2(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:	// 显示主题列表
			if (ThemeSettingActivity.skinList == null) {
				// 获取新版本皮肤列表，并填充控件
				SkinDownLoad.getInstance().startDownload(true, activity.downloadCallback, activity);
			}else {
				activity.refreshSkinList();
			}
			
			// Clearing the static initialized flag makes the update check run once until something
			// sets the flag true again.
			if (ThemeSettingActivity.initialized && activity.isSkinUpdateNeeded()) {
				// 检查皮肤更新
				SkinDownLoad.getInstance().startDownload(false, activity.downloadCallback, activity);
				// 防止反复检查皮肤更新
				ThemeSettingActivity.initialized = false;
			}
			
			break;
		case 1:	// 已获取到下载地址
			Bundle b = msg.getData();
			String fileName = b.getString("strurl");
			QqDialog dialog = (QqDialog) msg.obj;
			dialog.dismiss();
			activity.downloadSkin(fileName);
			break;
		}
	}
}
