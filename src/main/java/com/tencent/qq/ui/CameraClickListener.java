/*
 * Opens the app's own CameraCapture activity with an image-capture intent that asks for output to
 * camera.jpg in the temp directory. It uses request code 1 and no transition animation, then
 * dismisses the send-photo dialog.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.qq.CameraCapture;
import com.tencent.qq.utils.Tools;

import java.io.File;

class CameraClickListener implements android.view.View.OnClickListener {
	final ChatSendPhotoDialog dialog;

	CameraClickListener(ChatSendPhotoDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// setClass makes the intent explicit, so CameraCapture handles it rather than any app that
		// answers the capture action.
		intent.setClass(this.dialog.activity, CameraCapture.class);
		intent.putExtra("output", Uri.fromFile(new File(Tools.getTempDir(), "camera.jpg")));
		intent.putExtra("android.intent.extra.videoQuality", 100);
		this.dialog.activity.startActivityForResult(intent, 1);
		this.dialog.activity.overridePendingTransition(0, 0);
		this.dialog.dismiss();
	}

}
