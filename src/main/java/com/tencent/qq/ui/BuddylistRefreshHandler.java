/*
 * Refreshes Buddylist when data replies arrive and stops its loading toast. 11 redraws the current
 * list, 19 reloads it from UICore's chat list, 17 reloads it from the group list, and 20 hands an
 * add-friend result to AddFriend. Each reply also clears queued delayedHandler messages whose what
 * equals listType, except the one branch that schedules a delayed refresh.
 */
package com.tencent.qq.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.UICore;

class BuddylistRefreshHandler extends Handler {
	
	BuddylistRefreshHandler( Buddylist buddylist ) {
		this.buddylist = buddylist;
	}
	
	public void handleMessage(final Message msg) {
        switch ( msg.what ) {
            case 11:
                buddylist.refreshAdapter();
                buddylist.loadingCanceler.cancel();
                // For list type 0, a first buddy with an empty nickname and face 0 shows that
                // details have not arrived yet. A delayed refresh is queued, and the early break
                // keeps it from being removed below.
                if ( buddylist.listType == 0) {
                	if ( buddylist.buddies != null
                			&& buddylist.buddies.size() > 0
                			&& buddylist.buddies.elementAt(0)
                					.getNickname().length() == 0
                			&& buddylist.buddies.elementAt(0)
                					.getFace() == 0) {
                		//如果第0个好友没有头像和昵称,则启用延迟刷新
                		buddylist.delayedHandler.sendEmptyMessage(0);
                		break;
                	}
                }
                buddylist.delayedHandler.removeMessages( buddylist.listType );
                break;
            case 19:
            	buddylist.buddies.clear();
                
                // A null chatList leaves the list empty after the clear instead of keeping the old
                // entries.
                if ( UICore.getInstance().chatList != null ) {
                	buddylist.buddies.addAll( UICore.getInstance().chatList );
                }
            	buddylist.refreshAdapter();
            	buddylist.loadingCanceler.cancel();
            	buddylist.delayedHandler.removeMessages( buddylist.listType );
                break;
            case 17:
        		buddylist.buddies.clear();
        		if ( UICore.getInstance().groupList != null ) {
        			buddylist.buddies.addAll( UICore.getInstance().groupList );
        		}
            	buddylist.refreshAdapter();
            	buddylist.loadingCanceler.cancel();
            	buddylist.delayedHandler.removeMessages( buddylist.listType );
                break;
            
            case 20:
            	 AddFriend.handleAddResult( buddylist, msg );
            	buddylist.loadingCanceler.cancel();
            	buddylist.delayedHandler.removeMessages( buddylist.listType );
            	 break;
        } 
    }
	
	final Buddylist buddylist;

}
