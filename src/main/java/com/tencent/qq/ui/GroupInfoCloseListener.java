/*
 * Close button of the group info screen: after click feedback it cancels a loading indicator that
 * is still up, clears the reference and finishes the activity.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

class GroupInfoCloseListener implements View.OnClickListener {
	final GroupInfo groupInfo;

	GroupInfoCloseListener(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		if (this.groupInfo.loadingCanceler != null) { // 仍在刷新，需停止
			this.groupInfo.loadingCanceler.cancel();
			// Clearing the field lets the null check in GroupInfoHandler skip a second cancel.
			this.groupInfo.loadingCanceler = null;
		}

		this.groupInfo.finish();
	}
}
