/*
 * Input dialog cancel: logs out before dismissing the dialog, then resets messageState to 0 and
 * pauses networking.
 */
package com.tencent.qq;

import android.view.View;

// 设置信息过程中取消按钮
class InputCancelClickListener implements View.OnClickListener {
	final UICore core;
	
	InputCancelClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		core.logout();
		core.inputDialog.dismiss();
		UICore.messageState = 0;
		UICore.getQQ().pauseNetwork();
	}
}
