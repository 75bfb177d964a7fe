package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

/**
 * "Choose a picture": opens the system picker for images. Its result comes back to the chat
 * window with request code 0, which opens the picture in ImageLooker (mode 0) to be sent.
 */
class FirstTextClickListener implements View.OnClickListener {
	final ChatSendPhotoDialog dialog;

	FirstTextClickListener(ChatSendPhotoDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.dialog.activity.startActivityForResult(intent, 0);
		this.dialog.dismiss();
	}
}
