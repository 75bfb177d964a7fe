/*
 * Routes update results by msg.arg1, not msg.what: 800 shows update info, 801 the failure dialog,
 * 802 a long download-failed toast on UICore's current activity; any other value shows the
 * download-complete dialog.
 */
package com.tencent.qq;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.gqq2010.core.im.QQ;

class UpdateMessageHandler extends Handler
{
	final UpdateManager manager;

	UpdateMessageHandler(UpdateManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.arg1)
		{
			case 800:
				// 显示客户端更新提示框
				manager.showUpdateInfoDialog();
				break;
			case 801:
				manager.showUpdateFailedDialog();
				break;
			case 802:
				QqActivity.showToast((Activity)UICore.getInstance().getCurrentActivity(), 
						Toast.LENGTH_LONG, 
						QQ.getContext().getResources().getString(R.string.fail_to_download));
				break;
			default:
				manager.showDownloadCompleteDialog();
		}
	}
	
}
