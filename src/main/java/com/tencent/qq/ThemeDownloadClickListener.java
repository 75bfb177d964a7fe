/*
 * Download button of a theme dialog: with storage mounted it disables the button, records the
 * chosen index and target file path in ThemeSettingActivity statics and starts
 * ThemeFileDownloadThread; otherwise it shows a storage warning dialog.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.skindownload.SkinlistItem;
import com.tencent.qq.utils.Tools;
import com.tencent.qq.widget.QqDialog;

import java.io.File;

class ThemeDownloadClickListener implements View.OnClickListener {
	final ThemeSettingActivity activity;
	final QqDialog dialog;
	final int position; // 所要下载列表item序号
	
	ThemeDownloadClickListener(ThemeSettingActivity activity, QqDialog dialog, int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		
		//点击下载按钮，判断手机是否有可用内存卡，无则提醒
		if (Tools.getStorageState().equals("mounted")) {
			// Disabling the positive button keeps further clicks from starting more threads for
			// the same dialog.
			dialog.getPositiveButton().setEnabled(false);
			String[] s = ((SkinlistItem) ThemeSettingActivity.skinList
				.get(position)).getFileName().split("/");
			ThemeSettingActivity.selectedIndex = position;
			// Only the last path segment is kept, e.g. fileName "skins/night.zip" with skinDir
			// "/sdcard/skin" gives "/sdcard/skin/night.zip".
			ThemeSettingActivity.skinName = activity.skinDir
				+ File.separator + s[s.length - 1];
			activity.downloadThread = new ThemeFileDownloadThread(this);
			activity.downloadThread.start();
		} else {
			new QqDialog(activity,
				R.string.sdcard_title,
				2,
				activity.getResources().getString(R.string.task_sdcard_unabled_text),
				activity.getString(R.string.task_sure_text), 
				null).show();
		}
	}	
}
