/*
 * Touch listener for the message list. It vibrates on each finger lift and, when the adapter holds
 * 3 or fewer messages, also hides the keyboard and emoticon panel.
 */
package com.tencent.qq;

import android.view.MotionEvent;
import android.view.View;

/**
 * 打开chatwindowsactivity页面后，listview的touch监听器控件
 *
 */
class ChatWindowsTouchListener implements View.OnTouchListener {
    final ChatWindowsActivity activity;
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
   	          UICore.vibrateOnClick(v);
   	     if ((event.getAction() == MotionEvent.ACTION_UP)
                 && (activity.msgAdapter.getCount() <= 3)) {
               activity.hideInputAndEmo();
        }
		// Returning false leaves the event unconsumed, so the list still handles it.
		return false;
	}
    
    ChatWindowsTouchListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }

}
