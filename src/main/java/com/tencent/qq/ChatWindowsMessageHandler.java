/*
 * Dispatches the chat window's Handler messages by their what code. A message goes to the matching
 * ChatWindowsActivity method, to login handling in UICore, or to AddFriend's result handling.
 * Codes 7 and 22 refresh the open chat from the header's uin, 8 unpacks a file message from the
 * Bundle, and 1000 passes a FileMsg taken from obj. Any code not listed falls through to
 * MainActivity's message handler.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.qq.ui.AddFriend;

/**
 * 聊天窗口Msg的Handle控件
 *
 */
class ChatWindowsMessageHandler extends Handler {
    final ChatWindowsActivity activity;
    
    ChatWindowsMessageHandler(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 7:
        	// Only code 7 checks for a null header; code 22 needs an open chat.
        	if(activity.header!=null) {
        		activity.onBuddyChanged(activity.header.getUin());
        	}
            break;
        case 22:
        	// The cached avatar for the chat uin is removed before the chat refreshes.
        	ResProvider.removeAvatar(activity.header.getUin(), false);
            activity.onBuddyChanged(activity.header.getUin());
            break;
        case 20:
        	AddFriend.handleAddResult(activity, msg);
			break;
			
        case 101:
        	activity.onMessage101();
        	break;
        case 102:
        	activity.onMessage102();
        	break;
		case 8:
			// Each field is read from the message's Bundle by key, and obj carries the MsgRecord.
			// A missing key yields the Bundle's default of 0 or null.
			activity.onSendRevFile(msg.getData().getInt("type"), 
					msg.getData().getLong("senderid"), 
					msg.getData().getLong("receiveruid"),
					msg.getData().getString("sendername"),
					msg.getData().getString("body"),
					msg.getData().getLong("time"),
					msg.getData().getInt("bodyType"),
					msg.getData().getString("olPicParam"),
					(MsgRecord)msg.obj);
			break;
        case 4:
            UICore.getInstance().handleLoginResult(msg);
            break;
        case 1000:
        	FileMsg fileMsg = (FileMsg) msg.obj;
    		activity.updateFileMessage(fileMsg);
    		
        	break;
        case 18:
        	activity.currentConfiguration();
        	break;
        default:
        	MainActivity.getMessageHandler().handleMessage(msg);
        	break;
        }
    }
}
