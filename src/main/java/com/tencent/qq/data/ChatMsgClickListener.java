package com.tencent.qq.data;

import android.view.View;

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
		// Opens the chat for the uin captured when the listener was built, as a buddy chat (type 0).
		adapter.header.switchChat(uin, 0);
	}	
}
