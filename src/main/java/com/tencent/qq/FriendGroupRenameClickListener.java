/*
 * Renames selectedGroup to the text in groupNameEdit, clearing the field first. An empty name does
 * nothing. A name equal to any existing group shows a toast and stops. Otherwise the QQ core
 * updates the name and dialog 2 is shown.
 */
package com.tencent.qq;

import android.view.View;

class FriendGroupRenameClickListener implements View.OnClickListener{
	
	final FriendGroupManagerListActivity activity;
	
	FriendGroupRenameClickListener(FriendGroupManagerListActivity activity){
		this.activity =activity;
	}
	
	public void onClick(View view) {
		String s = this.activity.groupNameEdit.getText().toString();
        this.activity.groupNameEdit.setText("");
        if (s != null && s.length() > 0) {
            int i = 0;
            do {
                if (i >= this.activity.groups.size())
                    break;
                if (((FriendGroupItem) this.activity.groups.get(i)).name.equals(s)) {
                    QqActivity.showToast(activity, 1, "分组已存在！");
                    return;
                }
                i++;
            } while (true);
            i = this.activity.selectedGroup.id;
            UICore.getQQ().updateGroupName(i, s);
            activity.showDialog(2);
        }
	}

}
