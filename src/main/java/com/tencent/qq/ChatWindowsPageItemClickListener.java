/*
 * Turns a tap in one emoticon page grid into a global emoticon index for insertEmotion.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

/**
 * 打开chatwindowsactivity页面后，listview的点击响应里面项时会触发的监听器控件
 *
 */
class ChatWindowsPageItemClickListener implements
	AdapterView.OnItemClickListener {
    final ChatWindowsActivity activity;
    final int page;
    final int pageSize;
    
    ChatWindowsPageItemClickListener(ChatWindowsActivity _activity, int _page, int _pageSize) {
    	this.activity = _activity;
    	this.page = _page;
    	this.pageSize = _pageSize;
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        UICore.vibrateOnClick(view);
        // Pages count from 1: with pageSize 20, position 3 on page 2 gives (2 - 1) * 20 + 3 = 23.
        activity.insertEmotion((page - 1) * pageSize + pos);
	}
}
