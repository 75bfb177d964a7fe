/*
 * Back button for Buddylist: it stops the loading toast and closes the screen, so loadingCanceler
 * must already be set when it runs.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

class BuddylistBackClickListener implements View.OnClickListener {
	BuddylistBackClickListener( Buddylist buddylist ) {
		this.buddylist = buddylist;
	}
	
	public void onClick ( View v ) {
		UICore.vibrateOnClick( v );
		buddylist.loadingCanceler.cancel();
		buddylist.finish();
	}
	
	final Buddylist buddylist;
	
}
