/*
 * Install button: gives click vibration, then calls UpdateManager.installApk.
 */
package com.tencent.qq;

import android.view.View;

/*
 * 客户端安装更新
 */
class UpdateStartClickListener implements View.OnClickListener {
	final UpdateManager manager;
	
	UpdateStartClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		manager.installApk();
	}
	
}
