/*
 * Switches the add-friend screen to the condition panel in LinearLayout02. It inflates
 * addfriend_3_1 only while that panel is still empty, then sends what 2 to resultHandler.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class ShowFriendPanelTwoClickListener implements View.OnClickListener {
	ShowFriendPanelTwoClickListener( AddFriend friend ) {
		this.friend = friend;
    }
    
	public void onClick( View b ) {
    	UICore.vibrateOnClick( b );
    	
    		// The previous panel, if any, is hidden before rootLayout points at the new one; on
    		// the first switch rootLayout may still be null.
    		if ( friend.rootLayout != null ) {
			friend.rootLayout.setVisibility(View.GONE);
		}
 
		friend.rootLayout = (RelativeLayout)friend.findViewById( R.id.LinearLayout02 );
		if ( friend.rootLayout.getChildCount() <= 0 ) {
			View layout = friend.inflater.inflate(R.layout.addfriend_3_1, null, false);
			
			friend.rootLayout.addView( layout );
		}
		friend.rootLayout.setVisibility(View.VISIBLE);
    	
		friend.resultHandler.sendEmptyMessage( 2 );
    	
    }
	
	final AddFriend friend;
}
