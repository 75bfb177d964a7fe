/*
 * Click handler that dismisses the ChatSendPhotoDialog it was built with, whichever view was
 * clicked.
 */
package com.tencent.qq.ui;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final ChatSendPhotoDialog dialog;
	
	DialogDismissListener(ChatSendPhotoDialog dialog1)
    {
		dialog = dialog1;
    }
	
	public void onClick(View view)
    {
		dialog.dismiss();
    }
}
