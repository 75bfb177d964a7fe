/*
 * Dismisses the send-photo dialog and calls the chat activity's onActivityResult directly with
 * request code 2, result code 2 and an empty intent. The dialog's activity must be a
 * ChatWindowsActivity or the cast throws.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.qq.ChatWindowsActivity;

class PhotoResultClickListener implements android.view.View.OnClickListener {
	final ChatSendPhotoDialog dialog;

	PhotoResultClickListener(ChatSendPhotoDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		this.dialog.dismiss();
		((ChatWindowsActivity) this.dialog.activity).onActivityResult(2, 2,
				intent);
	}

}
