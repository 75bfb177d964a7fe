/*
 * Adds a friend group from the text field. A name equal to an existing group clears the field and
 * shows a toast. An empty name does nothing. Any other name goes to the QQ core's addGroup, and
 * dialog 2 is shown.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.EditText;

class FriendGroupAddClickListener implements View.OnClickListener {

	final FriendGroupManagerListActivity activity;
	final EditText editText;
	FriendGroupAddClickListener(FriendGroupManagerListActivity activity, EditText editText){
		this.activity=activity;
		this.editText =editText;
	}
	public void onClick(View view) {
		String s = editText.getText().toString();
        for (int i = 0; i < this.activity.groups.size(); i++) {
            if (((FriendGroupItem) this.activity.groups.get(i)).name.equals(s)) {
                editText.setText("");
                QqActivity.showToast(this.activity, 1, "分组已存在！");
                return;
            }
        }

        editText.setText("");
        if (s != null && s.length() > 0) {
            UICore.getQQ().addGroup(s);
            this.activity.showDialog(2);
        }
	}
}
