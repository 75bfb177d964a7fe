/*
 * Close control for the current chat. On finger down it closes currentChat directly when no
 * history is unsaved or pending; otherwise it opens the confirmation dialog with flag false.
 */
package com.tencent.qq.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qq.UICore;

class ChatHeaderTouchListener implements View.OnTouchListener {
		ChatHeaderTouchListener( ChatHeader chatHeader ) {
		    header =chatHeader;
	    }
		
		public boolean onTouch( View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				UICore.vibrateOnClick(v);
		        		if ( !header.hasUnsavedHistory() && !header.hasPendingHistory() ) {
                			 header.closeChat(header.currentChat);
		        		} else {
		        			header.showConfirmDialog(false);
			        }
			}
			// Returns false so the touch still reaches the view.
			return false;
		}
		
		final ChatHeader header;
}
