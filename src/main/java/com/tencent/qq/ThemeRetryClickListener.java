/*
 * Retry button: vibrates and restarts SkinDownLoad with false as first argument, the same call
 * ThemeSettingHandler2 makes to check for skin updates.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.skindownload.SkinDownLoad;

class ThemeRetryClickListener implements View.OnClickListener {
	final ThemeSettingActivity activity;
	
	ThemeRetryClickListener(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		SkinDownLoad.getInstance().startDownload(false, activity.downloadCallback, activity);
	}	
}
