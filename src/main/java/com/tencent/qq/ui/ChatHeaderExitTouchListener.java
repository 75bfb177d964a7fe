/*
 * Exit control of the chat header. On finger down it closes the header and finishes the activity
 * at once when no history is unsaved or pending; otherwise it opens the confirmation dialog with
 * flag true.
 */
package com.tencent.qq.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qq.UICore;

class ChatHeaderExitTouchListener implements View.OnTouchListener {
		ChatHeaderExitTouchListener( ChatHeader chatHeader ) {
		    header =chatHeader;
			
	    }
		
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				UICore.vibrateOnClick(v);
	        		if ( !header.hasUnsavedHistory() 
	        				&& !header.hasPendingHistory() ) {
		            	header.onClose();
		            	header.getActivity().finish();
	                } else {
	                	header.showConfirmDialog(true);
			        }
		            
			}
			// Returning false lets the view keep handling the touch.
			return false;
		}
		
		final ChatHeader header;
}
