/*
 * Empties the bound edit text when clicked; unlike the other group buttons it neither vibrates nor
 * touches the group list.
 */
package com.tencent.qq;

import android.view.View;
import android.widget.EditText;

class FriendGroupClearTextClickListener implements View.OnClickListener{
	final FriendGroupManagerListActivity activity;
	final EditText editText;
	FriendGroupClearTextClickListener(FriendGroupManagerListActivity activity, EditText editText){
		this.activity=activity;
		this.editText = editText;
	}
	public void onClick(View view) {
		editText.setText("");
	}

}
