/*
 * Starts an update download from the stored UPDATE_INFO value after click vibration.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;

/*
 * 拉更新信息
 */
class UpdateFetchClickListener implements View.OnClickListener {
	final UpdateManager manager;
	
	UpdateFetchClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		manager.startDownload(CollectiveDataManager.getValue(RmsSeed.UPDATE_INFO));
		// Set after startDownload returns, so that call still sees the earlier channel value.
		UpdateManager.channel = 1;
	}
	
}
