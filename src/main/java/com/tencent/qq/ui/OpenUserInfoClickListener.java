/*
 * Dialog button that opens ShowUserInfo for the chosen uin, passed as the "uin" extra, and then
 * closes the dialog.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqDialog;

class OpenUserInfoClickListener implements View.OnClickListener {
    final Buddylist buddylist;
    final long uin;
    final QqDialog dialog;
    
    OpenUserInfoClickListener(Buddylist buddylist, long uin, QqDialog dialog) {
        this.buddylist = buddylist;
        this.uin = uin;
        this.dialog = dialog;
    }
    
    public void onClick(View v) {
    	UICore.vibrateOnClick(v);
        Intent i = new Intent( buddylist, ShowUserInfo.class);
        i.putExtra("uin", uin);
        buddylist.startActivity(i);
        // The dialog is dismissed only after startActivity has been called.
        dialog.dismiss();
    }
}
