/*
 * Treats any incoming message as a failure. If the progress dialog is still showing, it is
 * dismissed and an error toast is shown; otherwise nothing happens.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class FriendGroupManagerListHandler extends Handler {
	
	final FriendGroupManagerListActivity activity;
	
	FriendGroupManagerListHandler(FriendGroupManagerListActivity activity){
		super();
		this.activity =activity;
		
	}
	
	@Override
	public void handleMessage(Message message) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
            QqActivity.showToast(activity, 1, "分组设置失败！");
        }
	}
	
	
}
