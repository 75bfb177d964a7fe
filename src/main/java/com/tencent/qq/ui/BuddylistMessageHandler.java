/*
 * Handles failure replies for Buddylist. what 0, 1 or 2 empties the list, redraws it and reports
 * that no friend was found; -1 reports that viewing group members failed. Both stop the loading
 * toast, and other codes are ignored.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.UICore;

class BuddylistMessageHandler extends Handler {
	BuddylistMessageHandler( Buddylist buddylist ) {
		this.buddylist = buddylist;
	}
	
    public void handleMessage(Message msg) {
         
        switch ( msg.what ) {
        case 0:
        case 1:
        case 2:
        	buddylist.buddies.clear();
    		buddylist.refreshAdapter();
        	UICore.showToastText("查找好友不存在" );
        	buddylist.loadingCanceler.cancel();
        	break;
        case -1:
        	UICore.showToastText("群成员查看失败" );
        	buddylist.loadingCanceler.cancel();
        	break;
        }
    }
    
    final Buddylist buddylist;
}
