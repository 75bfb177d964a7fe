/*
 * Passes every message to the main activity's handler first, then also treats what 20 as an
 * add-friend result for this AddFriend screen.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.MainActivity;

class AddFriendMessageHandler extends Handler {
	AddFriendMessageHandler( AddFriend addFriend ) {
		this.friend = addFriend;
	}

	
	@Override
	public void handleMessage(Message msg) {
	
		MainActivity.getMessageHandler().handleMessage( msg );
	    
		switch (msg.what) {
		case 20:
			AddFriend.handleAddResult( friend, msg );
			break;
		
		}
	}
    
    
    final AddFriend friend;
}
