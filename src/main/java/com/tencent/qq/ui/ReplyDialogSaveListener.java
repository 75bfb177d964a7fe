package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

/**
 * Saves the edited custom reply into the custom box as "label\ntext" and closes the editor.
 */
class ReplyDialogSaveListener implements View.OnClickListener {
	final AutoReply autoReply;

	ReplyDialogSaveListener(AutoReply autoReply) {
		this.autoReply = autoReply;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		String text = ((EditText) autoReply.dialog.findViewById(R.id.a_dialog_editcontent))
				.getText().toString();
		autoReply.customReplyBox.setText(autoReply.getString(R.string.GLOBAL_CustomReply) + "\n"
				+ text);
		autoReply.dismissDialog();
	}
}
