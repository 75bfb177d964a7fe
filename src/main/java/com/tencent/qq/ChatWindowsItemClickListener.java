/*
 * Handles taps on message list rows: after the click vibration it calls hideInputAndEmo on the
 * activity, whichever row was tapped.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * 打开chatwindowsactivity页面后，listview的点击响应里面项时会触发的监听器控件
 *
 */
class ChatWindowsItemClickListener implements AdapterView.OnItemClickListener {
    final ChatWindowsActivity activity;
    
    ChatWindowsItemClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        UICore.vibrateOnClick(view);
        activity.hideInputAndEmo();
	}
}
