/*
 * On click, gives vibration feedback and starts a download from the value stored in
 * CollectiveDataManager under RmsSeed.UPDATE_KEY.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;

// 更新事件
class UpdateClickListener implements View.OnClickListener {
    final UpdateManager updateManager;
    UpdateClickListener(UpdateManager um) { this.updateManager = um; }
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        updateManager.startDownload(CollectiveDataManager.getValue(RmsSeed.UPDATE_KEY));
    }
}
