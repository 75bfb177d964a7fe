/*
 * Click listener for a chat window button: after the click vibration from UICore, it opens the
 * activity's options menu.
 */
package com.tencent.qq;

import android.view.View;

/**
 * 打开某个聊天窗口后，点击按钮时触发的事件的控件监听器
 *
 */
class ChatWindowsActionClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;

    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        activity.openOptionsMenu();
	}
    ChatWindowsActionClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
