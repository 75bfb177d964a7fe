/*
 * Opens ConditionItemActivity for one search condition, but only while the condition panel
 * (selectedIndex 2) is active.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class ConditionPickClickListener implements View.OnClickListener {
	
		ConditionPickClickListener( AddFriend friend ) {
			this.friend = friend;
	    }
	    
		public void onClick(View v) {
			UICore.vibrateOnClick( v );
			UICore.hideSoftKeyboard();
			
			if ( friend.selectedIndex == 2 ) {
	    		
				Intent intent = new Intent( friend , ConditionItemActivity.class);
				int requestCode = 0;
				// Area, age and gender map to 0, 1 and 2. That number is used as the request code,
				// the "type" extra and the conditionValues index, so the result goes back into the
				// same slot. An unknown id keeps request code 0 and sends no value.
				switch ( v.getId() ) {
				case R.id.areaTextView:
					intent.putExtra( "value", friend.conditionValues[0]);
					requestCode = 0;
					break;
				
				case R.id.ageTextView:
					intent.putExtra( "value", friend.conditionValues[1]);
					requestCode = 1;
					break;
				case R.id.genderTextView:
					intent.putExtra( "value", friend.conditionValues[2]);
					requestCode = 2;
					break;
					
				}
				intent.putExtra( "type" , requestCode);
				friend.startActivityForResult( intent , requestCode );
			}
			
			
	    }
		
		final AddFriend friend;
}
