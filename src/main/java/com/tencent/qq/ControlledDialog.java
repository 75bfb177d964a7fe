/*
 * Wraps QqDialog with a UICore reference and gives callers a single close path, dismissDialog,
 * which reaches the superclass dismiss directly.
 */
package com.tencent.qq;

import android.content.Context;

import com.tencent.qq.widget.QqDialog;

// 忽略普通的dismiss，只能通过dismissDialog关闭
class ControlledDialog extends QqDialog {
	final UICore core;
	
	public ControlledDialog(UICore core, Context context, int theme, 
			 	int type, String title, String text, String sureButtonText) {
	
		super(context, theme, type, title, text, sureButtonText);
		this.core = core;
	}
	
	/**
	 * Left empty so dismiss calls, including the one Dialog.cancel makes, never close this dialog.
	 */
	@Override
	public void dismiss() {
		
	}
	
	public void dismissDialog() {
		super.dismiss();
	}
}
