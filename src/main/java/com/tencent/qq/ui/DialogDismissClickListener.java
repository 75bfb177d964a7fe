/*
 * Closes the given dialog after the click vibration and does nothing else, leaving the Buddylist
 * screen as it is.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqDialog;

class DialogDismissClickListener implements View.OnClickListener {
    final Buddylist buddylist;
    final QqDialog dialog;
    
    DialogDismissClickListener(Buddylist buddylist, QqDialog dialog) {
        this.buddylist = buddylist;
        this.dialog = dialog;
    }

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		dialog.dismiss();
	}
}
