/*
 * Confirm button of the signature editor: the entered text goes into a Bundle under "sign", is
 * sent as message 12 to the NewSign handler, and then the dialog is dismissed.
 */
package com.tencent.qq.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tencent.qq.UICore;

class NewSignConfirmListener implements View.OnClickListener {
	final NewSign sign;
	final EditText text;
	NewSignConfirmListener(NewSign sign, EditText text) {
		this.sign = sign;
		this.text = text;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		// The text is copied into the message before dismiss, so closing the dialog does not
		// change what is sent.
		data.putString("sign", this.text.getText().toString());
		msg.what = 12;
		msg.setData(data);
		this.sign.handler.sendMessage(msg);
		this.sign.dismiss();
	}
}
