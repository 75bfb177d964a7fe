/*
 * Installs the skin at the shared static selectedIndex, which ThemeDownloadClickListener sets when
 * a download starts.
 */
package com.tencent.qq;

import android.view.View;

class ThemeSettingClickListener implements View.OnClickListener {
	final ThemeSettingActivity activity;
	
	ThemeSettingClickListener(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.installSkin(ThemeSettingActivity.selectedIndex);
	}	
}
