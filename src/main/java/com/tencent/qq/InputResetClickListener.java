/*
 * Clears the input dialog: resets the remark for byte 2 to an empty string, blanks the reminder
 * and input fields, swaps the input progress image for the gray one, starts its animation and
 * pauses networking.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

// 清除输入按钮
class InputResetClickListener implements View.OnClickListener {
	final UICore core;
	
	InputResetClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.getQQ().setRemark((byte)2, "");
		((TextView)core.inputDialog.findViewById(R.id.dialogInputRemind)).setText("");
		((EditText)core.inputDialog.findViewById(R.id.dialogInputContent)).setText("");
		((ImageView)core.inputDialog.findViewById(R.id.dialogInputeProgress)).setVisibility(View.INVISIBLE);
		((ImageView)core.inputDialog.findViewById(R.id.dialogGrayProgress)).setVisibility(View.VISIBLE);
		// UICore.helper is shared and created only once, so it stays bound to the first input
		// dialog it was given.
		if(UICore.helper == null) {
			UICore.helper = new ProgressHandler(core.inputDialog);
		}
		UICore.helper.sendEmptyMessage(0);
		UICore.getQQ().pauseNetwork();
	}
	
}
