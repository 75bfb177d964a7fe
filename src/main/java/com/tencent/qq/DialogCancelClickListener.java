/*
 * Closes the confirm dialog, logs out, resets the shared messageState to 0 and pauses networking,
 * the same end state InputCancelClickListener reaches.
 */
package com.tencent.qq;

import android.view.View;

// 清除内容后确认对话框，取消按钮
class DialogCancelClickListener implements View.OnClickListener {
	final UICore core;
	
	DialogCancelClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		core.confirmDialog.dismiss();
		core.logout();
		UICore.messageState = 0;
		UICore.getQQ().pauseNetwork();
	}
	
}
