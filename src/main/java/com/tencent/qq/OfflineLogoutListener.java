/*
 * On status change, unbinds the offline controller's service, opens LoginActivity and finishes the
 * current activity.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;

class OfflineLogoutListener implements StatusChangeListener {
	final UICore core;
	
	OfflineLogoutListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onStatusChanged() {
		OffLineModeController.getInstance().unbindService();
		Intent loginActivity = new Intent(core.context, LoginActivity.class);
		// CLEAR_TOP removes activities above an existing LoginActivity in the task instead of
		// stacking a new one.
		loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		core.context.startActivity(loginActivity);
		((Activity)core.context).finish();
	}
}
