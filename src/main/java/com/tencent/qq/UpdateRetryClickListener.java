/*
 * Retry after a failed download: vibrates, then calls startDownload again with manager.changeLog.
 */
package com.tencent.qq;

import android.view.View;

/*
 * 下载失败后重试
 */
class UpdateRetryClickListener implements View.OnClickListener {
	final UpdateManager manager;
	
	UpdateRetryClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		manager.startDownload(manager.changeLog);
	}
	
}
