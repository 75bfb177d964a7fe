/*
 * Starts a video session on click. In the foreground it does so only when ChatWindowsActivity
 * reports no active session; in the background it always does.
 */
package com.tencent.qq;

import android.view.View;

/**
 * 打开某个聊天窗口后，点击按钮时触发的事件的控件监听器
 *
 */
class ChatWindowsOnlineClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;
    
    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        if (!UICore.getInstance().foreground) {
           activity.startVideoSession(false);
        } else {
            if (!ChatWindowsActivity.videoSessionActive) {
                activity.startVideoSession(false);
            }
         }
	}
    
    ChatWindowsOnlineClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }

}
