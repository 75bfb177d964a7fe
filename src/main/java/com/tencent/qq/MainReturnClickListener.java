/*
 * Return button handler that vibrates, then acts on the activity UICore reports as current, which
 * must be an Activity since it is cast without a check.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

/*
 * 返回按钮的点击监听器
 */
class MainReturnClickListener implements View.OnClickListener {
	final UpdateManager manager;
	
	MainReturnClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		// 当前界面位于MainActivity中时退出帐号，否则结束当前界面并重启应用包
		if (((Activity)UICore.getInstance().getCurrentActivity()).getParent() != null
				&& ((Activity)UICore.getInstance().getCurrentActivity()).getParent() instanceof MainActivity){
			((MainActivity)((Activity)UICore.getInstance().getCurrentActivity()).getParent()).exitAccount();
		} else {
			((Activity)UICore.getInstance().getCurrentActivity()).finish();
			// The current activity finishes first, then the package restart goes through the
			// system ActivityManager using the application context, because the activity itself is
			// closing.
			ActivityManager activityManager = (ActivityManager)QQApplication.getAppContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(QQApplication.getAppContext().getPackageName());
		}
		
		
	}
	
}
