/*
 * Builds the signature editor in code: a single-line box above an OK button, each wired to a
 * listener that gets this dialog. The confirm listener is also given the box. setSign fills the
 * box before the dialog is shown. show then posts a request to raise the keyboard.
 */
package com.tencent.qq.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog for a new personal signature. OK sends message 12 with the text under "sign" to
 * handler; the keyboard opens with the old signature selected.
 */
public class NewSign extends Dialog {

	/**
	 * Package-visible so the listeners given this dialog can reach it; the dialog itself never
	 * sends anything to it.
	 */
	final Handler handler;
	private final EditText signEdit;

	public NewSign(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setTitle("修改签名");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		signEdit = new EditText(context);
		signEdit.setSingleLine(true);
		signEdit.setOnEditorActionListener(new NewSignEditorListener(this));
		layout.addView(signEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new NewSignConfirmListener(this, signEdit));
		layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * The current signature, shown for editing.
	 */
	public void setSign(String sign) {
		// A null signature is shown as an empty box.
		signEdit.setText(sign == null ? "" : sign);
	}

	@Override
	public void show() {
		super.show();
		// Posting to the box's queue runs the keyboard request after the window is attached and
		// laid out, instead of right after super.show().
		signEdit.post(new ShowSoftInputRunnable(this, signEdit));
	}
}
