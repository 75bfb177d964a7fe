/*
 * Input dialog confirm: passes the typed text to setRemark with byte 2, closes the dialog, sets
 * messageState to 2 and resumes networking; empty input is sent as an empty string.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.EditText;

// 设置信息对话框确定按钮
class InputConfirmClickListener implements View.OnClickListener {
	final UICore core;
	
	InputConfirmClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
		EditText edit = (EditText) core.inputDialog.findViewById(R.id.dialogInputContent);
		UICore.getQQ().setRemark((byte)2, edit.getText().toString());
		core.inputDialog.dismiss();
		UICore.messageState = 2;
		UICore.getQQ().resumeNetwork();
	}
	
}
