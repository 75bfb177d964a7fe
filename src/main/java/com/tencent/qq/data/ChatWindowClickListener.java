/*
 * Forwards a click to the adapter's context, cast to ChatWindowsActivity, after calling
 * UICore.vibrateOnClick; a context of any other type throws ClassCastException.
 */
package com.tencent.qq.data;

import android.view.View;

import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.UICore;

class ChatWindowClickListener implements View.OnClickListener
{
	final ChatMsgListAdapter adapter;
	
	ChatWindowClickListener(ChatMsgListAdapter aAdapter)
	{
		adapter = aAdapter;
	}

	@Override
	public void onClick(View v)
	{
		UICore.vibrateOnClick(v);
		((ChatWindowsActivity) adapter.context).onMessageItemClick();
	}	
}
