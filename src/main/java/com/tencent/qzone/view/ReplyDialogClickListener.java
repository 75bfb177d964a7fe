/*
 * Click listener that shows its ReplyDialog; createReplyBar puts it on the reply bar's middle
 * button.
 */
package com.tencent.qzone.view;

import android.view.View;

import com.tencent.qzone.view.component.ReplyDialog;

final class ReplyDialogClickListener implements View.OnClickListener
{
	final ReplyDialog dialog;
	ReplyDialogClickListener(ReplyDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v)
	{
		dialog.show();
	}	
}
