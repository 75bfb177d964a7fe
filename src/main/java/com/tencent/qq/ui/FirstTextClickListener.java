package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

/**
 * "Choose a picture": opens the system picker for images. Its result comes back to the chat
 * window with request code 12345, which then opens the picture preview.
 */
class FirstTextClickListener implements View.OnClickListener {
	final ChatSendPhotoDialog dialog;

	FirstTextClickListener(ChatSendPhotoDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.dialog.activity.startActivityForResult(intent, 12345);
		this.dialog.dismiss();
	}
}
