/*
 * Handles the confirm button of a buddy-list dialog by asking AddFriend.addSelectBuddy2 to add the
 * chosen uin, then closes the dialog.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.QqDialog;

class AddFriendDialogClickListener implements View.OnClickListener {
    final Buddylist buddylist;
    final long uin;
    final QqDialog dialog;
    
    AddFriendDialogClickListener(Buddylist buddylist, long uin, QqDialog dialog) {
        this.buddylist = buddylist;
        this.uin = uin;
        this.dialog = dialog;
    }

    public void onClick(View v) {
    	UICore.vibrateOnClick(v);
    	// A true result shows an endless loading toast, and its canceler is stored on the
    	// Buddylist so its message handlers can stop it when a reply arrives; on false no toast
    	// appears, but the dialog still closes.
    	if ( AddFriend.addSelectBuddy2( buddylist, uin ) ) {
    		buddylist.loadingCanceler = IndefiniteLoadingToastUtils.show( buddylist );
    	}
    	dialog.dismiss();
        
    }
}
