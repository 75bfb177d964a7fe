/*
 * Message handler for the user info screen. what 11 or 12 stops the loading toast and fills the
 * screen from the buddy found for info.uin; every other message goes to the main activity's
 * handler.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.MainActivity;
import com.tencent.qq.UICore;

class UserInfoHandler extends Handler {
	/** 用户资料msg 处理 */

	UserInfoHandler(ShowUserInfo showUserInfo) {
		this.info = showUserInfo;
	}
	
    public void handleMessage(Message msg) {
        switch ( msg.what ) {
            case 11:
            case 12:
            	// The null check is needed because CloseUserInfoClickListener sets loadingCanceler
            	// to null after cancelling it.
            	if ( info.loadingCanceler != null ) {
            		info.loadingCanceler.cancel();
            	}
            	UICore.getQQ();
                info.fillBuddyInfo( QQ.findBuddy( info.uin ));
                break;

            default:
            	MainActivity.getMessageHandler().handleMessage( msg );
                
        }
    }
    
    final ShowUserInfo info;
}
