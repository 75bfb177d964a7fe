/*
 * Picks a saved account by closing the account dialog and passing its uin to that dialog's handler
 * as a message with what 13.
 */
package com.tencent.qq.ui;

import android.os.Message;
import android.view.View;

import com.tencent.qq.UICore;

class DismissAndDispatchClickListener implements View.OnClickListener {
    DismissAndDispatchClickListener(SaveAccountListLayout panel, String uin) {
        this.panel = panel;
        text=uin;
    }
	
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		panel.dialog.dismiss();
	     Message m = Message.obtain(panel.dialog.handler, 13);
	        m.obj = text;
	    	// dispatchMessage runs handleMessage at once on this thread instead of queueing it, so
	    	// the uin is handled before onClick returns.
	    	panel.dialog.handler.dispatchMessage(m);
	}
	
	final SaveAccountListLayout panel;
	final String text;
}
