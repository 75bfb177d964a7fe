/*
 * Clears the chat history of every buddy through UICore's QQ object and resets all chat headers
 * with ChatHeader.resetAll. It then shows a toast confirming the deletion.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.ui.ChatHeader;

/**
 * ContactListActivity的删除聊天记录的控件，这里做了UICore的Toast输出
 *
 */
class ContactListClearHistoryClickListener implements View.OnClickListener {
    final ContactListActivity activity;
    
    public void onClick(View v) {
        UICore.vibrateOnClick(v);
        UICore.getQQ().clearAllHistory();
        ChatHeader.resetAll();
        UICore.showToastText("全部好友聊天记录删除成功"); 
    }
    
    ContactListClearHistoryClickListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
