package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;
import com.tencent.qq.widget.MyCheckBox;

/**
 * The on/off box of the automatic reply; the choices follow its state.
 */
class EnableClickListener implements View.OnClickListener {
	final AutoReply autoReply;

	EnableClickListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		autoReply.replyEnabled = ((MyCheckBox) v).isChecked();
		autoReply.updateViews();
	}
}
