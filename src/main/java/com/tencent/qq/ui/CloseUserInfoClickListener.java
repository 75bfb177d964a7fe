/*
 * Closes the user info screen after stopping any loading toast.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

class CloseUserInfoClickListener implements View.OnClickListener {
	
		CloseUserInfoClickListener( ShowUserInfo info ) {
		    this.info = info;
	    }
		
		public void onClick(View v) {
			UICore.vibrateOnClick(v);		
			if ( info.loadingCanceler != null ) {
				info.loadingCanceler.cancel();
				// Clearing the reference means later null checks skip the toast that was already
				// cancelled.
				info.loadingCanceler = null;
			}
			info.finish();
		}
		
		final ShowUserInfo info;
	
}
