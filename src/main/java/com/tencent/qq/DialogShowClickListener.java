/*
 * Closes the confirm dialog, then shows the input dialog and sets messageState to 1 only when that
 * dialog exists.
 */
package com.tencent.qq;

import android.view.View;

// 清除内容后确认对话框，确定按钮
class DialogShowClickListener implements View.OnClickListener {
	final UICore core;
	
	DialogShowClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		core.confirmDialog.dismiss();
		if (core.inputDialog != null) {
			core.inputDialog.show();
			UICore.messageState = 1;
		}
	}
}
