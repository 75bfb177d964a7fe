/*
 * Checks the input on the active add-friend panel and starts Buddylist with the search criteria as
 * extras. selectedIndex 0 searches by uin, 1 by nickname, and 2 by the area, age and gender
 * conditions.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.R;
import com.tencent.qq.UICore;

class AddFriendSubmitClickListener implements View.OnClickListener {
	
		AddFriendSubmitClickListener( AddFriend addFriend ) {
		    this.friend = addFriend;
	    }
		
		public void onClick(View v) {
			UICore.vibrateOnClick(v);
			// The fields are looked up in the clicked button's parent, so the button must sit in
			// the same layout as EditText3 or EditText5.
			View layout= (View)(v.getParent());
			Intent buddy = new Intent(friend, Buddylist.class);
			switch ( friend.selectedIndex ) {
			case 0:
				EditText uinText = (EditText)
					layout.findViewById(R.id.EditText3);
				if ( uinText.getText().length() == 0 ) {
					UICore.showToastText("帐号不能为空");
					return;
				}
				Long uin;
				// Input too long for a long, such as twenty digits, throws NumberFormatException
				// and gets the same invalid-number toast.
				try {
					uin = Long.parseLong(uinText.getText().toString());
				} catch (NumberFormatException e) {
					UICore.showToastText("非法QQ号");
					return;
				}
				// A leading zero is rejected even when the digits parse: "012345" parses to 12345
				// but still falls through to the invalid toast. Otherwise QQ.isValidUin decides.
				if ( !uinText.getText().toString().startsWith("0") ) {
					UICore.getInstance();
					UICore.getQQ();
					if ( QQ.isValidUin( uin.longValue() ) ) {
						buddy.putExtra( "type" , 0);
						buddy.putExtra("uin", uin);
						break;
					}
				}
				UICore.showToastText("非法QQ号");
				return;
			case 1:
				buddy.putExtra( "type" , 1);
				
				EditText nickText = (EditText)
						layout.findViewById(R.id.EditText5);
				if ( nickText.getText().length() == 0 ) {
					UICore.showToastText("昵称不能为空");
					return;
				}
				buddy.putExtra("nick", nickText.getText().toString() );
				
				break;
			case 2:
				// Uses the three values picked earlier through ConditionItemActivity; any
				// condition still unset blocks the search.
				if ( !friend.allConditionsSet() ) {
					UICore.showToastText("请选择未选项");
					return;
				}
				buddy.putExtra( "type" , 2);
				buddy.putExtra("area", friend.conditionValues[0] );
				buddy.putExtra("age", friend.conditionValues[1] );
				buddy.putExtra("gender", friend.conditionValues[2]);
				break;
			}
			friend.startActivity( buddy );
			
		}
		
		final AddFriend friend;
}
