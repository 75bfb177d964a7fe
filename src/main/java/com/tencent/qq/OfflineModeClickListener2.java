/*
 * Offline-mode button: when online it marks the user logged out and asks OffLineModeController to
 * change status, with OfflineExitListener finishing afterwards; when already offline it resets and
 * finishes at once.
 */
package com.tencent.qq;

import android.app.Activity;
import android.view.View;

class OfflineModeClickListener2 implements View.OnClickListener {
	final UICore core;
	
	OfflineModeClickListener2(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		UICore.vibrateOnClick(view);
				
		UICore.getInstance().clearNotifications();
		if (OffLineModeController.getInstance().isOnline()) {
			UICore.getInstance().setLoggedOut(true);
			// Attaches the context and UI handler before the status change is requested.
			OffLineModeController.getInstance().attach(core.context, core.basicUIHandler.handler);
			OffLineModeController.getInstance().changeStatusDefault((short)20, false, new OfflineExitListener(this));
		} else {
			OffLineModeController.getInstance().reset();
			((Activity)core.context).finish();
			UICore.getInstance().setLoggedOut(true);
		}
	}
}
