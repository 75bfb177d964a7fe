package com.tencent.qq.data;

import android.view.View;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.UICore;

class ChatMsgClickListener implements View.OnClickListener
{
	final ChatMsgListAdapter adapter;

	final long uin;
	
	ChatMsgClickListener(ChatMsgListAdapter aAdapter, long aUin)
	{
		adapter = aAdapter;
		uin = aUin;
	}
	
	@Override
	public void onClick(View v)
	{
		UICore.vibrateOnClick(v);
		// Opens the buddy for the uin captured when the listener was built, passing 0 as the
		// second argument.
		QQ.instance.openBuddy(uin, 0);
	}	
}
