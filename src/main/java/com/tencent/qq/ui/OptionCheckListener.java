package com.tencent.qq.ui;

import android.view.View;

import com.tencent.qq.UICore;

/**
 * The verification box: stateByte is 1 while it is checked, 0 otherwise.
 */
class OptionCheckListener implements View.OnClickListener {
	final AddFriendOption owner;

	OptionCheckListener(AddFriendOption owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		owner.stateByte = (byte) (owner.verifyCheckBox.isChecked() ? 1 : 0);
	}
}
