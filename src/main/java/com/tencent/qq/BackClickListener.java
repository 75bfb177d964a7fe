/*
 * Handles a dialog button click by exiting the app when hosted in a LoginActivity, or the account
 * in a MainActivity, then closes the dialog through dismissDialog because its plain dismiss does
 * nothing.
 */
package com.tencent.qq;

import android.content.Context;
import android.view.View;

class BackClickListener implements View.OnClickListener {
	final UICore core;
	final Context context;
	final ControlledDialog dialog;
	
	BackClickListener(UICore core, Context context, ControlledDialog dialog) {
		this.core = core;
		this.context = context;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		if (context instanceof LoginActivity) {
			((LoginActivity)context).exitApp();
		}else if (context instanceof MainActivity) {
			((MainActivity)context).exitAccount();
		}
		dialog.dismissDialog();
	}
}
