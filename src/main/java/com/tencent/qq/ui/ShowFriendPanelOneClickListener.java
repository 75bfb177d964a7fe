/*
 * Switches the add-friend screen to the nickname panel. It hides the panel shown before, makes
 * LinearLayout01 the root layout, inflates its content on first use and sends what 1 to
 * resultHandler.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class ShowFriendPanelOneClickListener implements View.OnClickListener {
		ShowFriendPanelOneClickListener( AddFriend friend ) {
	    	this.friend = friend;
	    }
	    
		public void onClick( View b ) {
	    	UICore.vibrateOnClick( b );
	    	
	    	if ( friend.rootLayout != null ) {
				friend.rootLayout.setVisibility(View.GONE);
			}
	 
			friend.rootLayout = (RelativeLayout)friend.findViewById(R.id.LinearLayout01);
			// The child count check inflates addfriend_3 only once. Later visits reuse the views
			// and keep what was typed, and focus is only requested the first time.
			if ( friend.rootLayout.getChildCount() <= 0 ) {
				View layout = friend.inflater.inflate(R.layout.addfriend_3, null, false);
				friend.rootLayout.addView( layout );
				
				EditText nickInput = (EditText)layout.findViewById(R.id.EditText5);
				nickInput.requestFocus();
			}
			friend.rootLayout.setVisibility(View.VISIBLE);
			// Sent after rootLayout is reassigned, so a handler that reads it sees the new panel.
			friend.resultHandler.sendEmptyMessage( 1 );
	    }
	    
		final AddFriend friend;
	}
