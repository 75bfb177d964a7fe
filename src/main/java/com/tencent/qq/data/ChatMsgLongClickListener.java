/*
 * Handles a long press on a chat row by storing the row's on-screen bounds and its index in the
 * adapter's shared fields, then calling the adapter's showMenu.
 */
package com.tencent.qq.data;

import android.view.View;

class ChatMsgLongClickListener implements View.OnLongClickListener
{
	final ChatMsgListAdapter adapter;
	
	final int position;
	
	int selectedIndex;
	
	ChatMsgLongClickListener(ChatMsgListAdapter aAdapter , int aPosition)
	{
		adapter = aAdapter;
		position = aPosition;
		selectedIndex = position;
	}

	@Override
	public boolean onLongClick(View v)
	{
		v.getGlobalVisibleRect(adapter.bounds);
		adapter.pendingPosition = selectedIndex;
		adapter.showMenu();
		return true;
	}
}
