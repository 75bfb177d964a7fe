/*
 * Callback that OfflineModeClickListener2 hands to changeStatusDefault: on status change it resets
 * OffLineModeController and finishes the activity in the owner's UICore context.
 */
package com.tencent.qq;

import android.app.Activity;

class OfflineExitListener implements StatusChangeListener {
	final OfflineModeClickListener2 owner;
	
	OfflineExitListener(OfflineModeClickListener2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStatusChanged() {
		OffLineModeController.getInstance().reset();
		((Activity)owner.core.context).finish();
	}
}
