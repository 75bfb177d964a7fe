/*
 * Maps a theme list tap to an action; row 0 is the default theme, and each later row reads
 * itemPositions one index lower.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final ThemeSettingActivity activity;
	
	ThemeItemClickListener(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UICore.vibrateOnClick(view);
					
		String pkgName = activity.getSkinName(position);
		// 当前未使用此主题才执行相关操作
		if (!pkgName.equals(activity.getSelectedSkinName()) || position != 0 && activity.itemPositions[position-1] != 2) {
			if (position == 0) {
				activity.showDownloadDialog(pkgName);
			}else {
				// Shifts to the skin index, e.g. row 3 reads itemPositions[2]; status 2 shows the
				// download dialog, 1 installs, any other asks to confirm a download.
				position -= 1;
				int status = activity.itemPositions[position];
				if (status == 2) {
					activity.showDownloadDialog(pkgName);
				}else if (status == 1) {
					activity.installSkin(position);
				}else {
					activity.showDownloadConfirmDialog(position);
				}
			}
		}
	}
	
}
