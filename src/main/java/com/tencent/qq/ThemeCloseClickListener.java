/*
 * Close button of the theme screen: vibrates for feedback, then finishes ThemeSettingActivity.
 */
package com.tencent.qq;

import android.view.View;

class ThemeCloseClickListener implements View.OnClickListener {
	final ThemeSettingActivity activity;
	
	ThemeCloseClickListener(ThemeSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		activity.finish();
	}
}
