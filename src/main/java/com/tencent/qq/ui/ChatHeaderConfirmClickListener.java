/*
 * Runs the confirmed action from the chat header's dialog. The flag given at construction decides
 * between wiping all chat history and deleting only the current chat's history.
 */
package com.tencent.qq.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.UICore;

class ChatHeaderConfirmClickListener implements View.OnClickListener {
		ChatHeaderConfirmClickListener( ChatHeader chatHeader , boolean delete ) {
		    header =chatHeader;
		    clearHistory = delete;
	    }
		
		public void onClick( View v ) {
			UICore.vibrateOnClick(v);
			if ( clearHistory ) {
            	// Clears the activity's private preferences as well as the stored history, empties
            	// an open chat window, closes the header and sets historyCleared before finishing
            	// the activity.
            	SharedPreferences sp = header.getActivity().getPreferences(0);
            	SharedPreferences.Editor editor = sp.edit();
        		editor.clear();
                editor.commit();
                UICore.getQQ().clearAllHistory();
                if(ChatHeader.chatWindows!=null)
                {
                	((ChatWindowsActivity)ChatHeader.chatWindows).clearMessages();
                }
                header.onClose();
            	header.historyCleared=true;
            	header.getActivity().finish();
            	
			    
			}else
			{
            	// Deletes history for currentChat only, refreshes the chat window if one exists,
            	// then closes that chat.
            	UICore.getQQ().deleteChatHistory(header.currentChat);
            	if(ChatHeader.chatWindows!=null)
            	{
            		((ChatWindowsActivity)ChatHeader.chatWindows).refreshMessages();
            	}
            	header.closeChat(header.currentChat);
			}
			
		}
		
		final ChatHeader header;
		final boolean clearHistory;
}
