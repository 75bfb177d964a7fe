/*
 * Listener for a second chat window button that acts like the first action listener: it vibrates
 * on click, then opens the options menu.
 */
package com.tencent.qq;

import android.view.View;

/**
 * 打开某个聊天窗口后，点击按钮时触发的事件的控件监听器
 *
 */
class ChatWindowsSecondActionClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;
    
	@Override
	public void onClick(View view) {
        UICore.vibrateOnClick(view);
        activity.openOptionsMenu();
	}
	
	ChatWindowsSecondActionClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }

}
