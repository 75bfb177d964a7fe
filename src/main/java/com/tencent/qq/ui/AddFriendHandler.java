/*
 * Sets up one of three add-friend panels after it is shown. msg.what picks the panel, is copied
 * into AddFriend.selectedIndex, and decides which views get which listeners. The panel-switch
 * listeners send 1 or 2 to friend.resultHandler. A value outside 0 to 2 still changes
 * selectedIndex but attaches nothing.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class AddFriendHandler extends Handler {
	AddFriendHandler( AddFriend addFriend ) {
		this.friend = addFriend;
	}
	
    @Override
	public void handleMessage(Message msg) {
    	UICore.hideSoftKeyboard();
    	friend.selectedIndex = msg.what;
    	switch(msg.what) {
    	case 0:
    		// Each case stores the current root layout height in its own lastValues slot before it
    		// hooks that panel's action button to firstClickListener.
    		friend.lastValues[0] = friend.rootLayout.getHeight();
    		friend.rootLayout.findViewById(R.id.action_button_a).setOnClickListener(
    				friend.firstClickListener );
    		break;
    	case 1:

    		friend.lastValues[1] = friend.rootLayout.getHeight();

    		friend.rootLayout.findViewById(R.id.action_button_b).setOnClickListener(
    				friend.firstClickListener );

    		break;
    	case 2:
    		friend.lastValues[2] = friend.rootLayout.getHeight();

    		friend.rootLayout.findViewById(R.id.action_button_c).setOnClickListener(
    				friend.firstClickListener );

    		// Only the condition panel has area, age and gender pickers, so only case 2 attaches
    		// secondClickListener to them.
    		friend.findViewById(R.id.areaTextView).setOnClickListener(
    				friend.secondClickListener );

    		friend.findViewById(R.id.ageTextView).setOnClickListener(
    				friend.secondClickListener );

    		friend.findViewById(R.id.genderTextView).setOnClickListener(
    				friend.secondClickListener );

    		break;
    	}
    }
    
    final AddFriend friend;
}
