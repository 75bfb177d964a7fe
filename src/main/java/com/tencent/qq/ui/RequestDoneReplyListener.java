/*
 * Passes the selected Buddylist record and the text typed in the reply field to the QQ core's
 * getBuddyOption, then closes the RequestDone screen. An empty field is passed as an empty string.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class RequestDoneReplyListener implements View.OnClickListener {
	final RequestDone done;
	RequestDoneReplyListener(RequestDone done) {
		this.done = done;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		final EditText et = (EditText) this.done.findViewById(R.id.ce_inputreply_input);
		UICore.getQQ().getBuddyOption(Buddylist.selectedRecord, et.getText().toString());
		this.done.finish();
	}
}
