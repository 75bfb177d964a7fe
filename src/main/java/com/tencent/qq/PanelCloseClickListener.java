/*
 * Close button on the offline panel: logs out, then dismisses UICore.offlineDialog.
 */
package com.tencent.qq;

import android.view.View;

class PanelCloseClickListener implements View.OnClickListener {
	final UICore core;
	
	PanelCloseClickListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onClick(View view) {
		core.logout();
		core.offlineDialog.dismiss();
	}
	
}
