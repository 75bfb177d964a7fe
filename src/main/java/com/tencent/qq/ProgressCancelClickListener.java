/*
 * Only sets the shared static QqProgressDialog.downloadCancelled flag; nothing else changes on the
 * click itself.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.QqProgressDialog;

/**
 * 更新进度对话框的取消按钮
 */
class ProgressCancelClickListener implements View.OnClickListener {
	final UpdateManager manager;
	
	ProgressCancelClickListener(UpdateManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onClick(View v) {
		QqProgressDialog.downloadCancelled = true;
	}
	
}
