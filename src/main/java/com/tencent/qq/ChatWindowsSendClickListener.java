/*
 * Sends the text typed in the chat input. When offline it only offers to log in again. When
 * online, a non-empty input is rewritten by EmoWindow.encodeEmotions, put back in the field, and
 * that encoded text is passed to sendText.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.qq.ui.EmoWindow;

/**
 * 聊天时发送消息点击事件的响应监听器控件
 *
 */
class ChatWindowsSendClickListener implements View.OnClickListener{
    final ChatWindowsActivity activity;

    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        if(!OffLineModeController.getInstance().isOnline()) {
        	OffLineModeController.getInstance().showRelogin(activity);
         } else {
	        String s = activity.inputEdit.getText().toString();
	        String s2 = null;
	        if (s != null && s.length() > 0) {
                activity.inputEdit.setText(EmoWindow.encodeEmotions(s));
                s2 = activity.inputEdit.getText().toString();
                CommonBuddyRecord commonbuddyrecord = activity.header.getBuddyRecord();
                // Type 5 marks a group record here. A group with sync state 0 is moved to state 1
                // and a wait toast is shown, and the text is still sent.
                if (commonbuddyrecord.getType() == 5) {
                    QGroupInfoRecord qGroupInfoRecord = (QGroupInfoRecord)commonbuddyrecord; 
                    if (qGroupInfoRecord.getSyncState() == 0) {
                        UICore.getQQ().updateGroupSync(qGroupInfoRecord, (byte)1);
                        QqActivity.showToast(activity, 0, 
                                activity.getResources().getString(R.string.wait_msg)); 
                    }
                }
	        }
	        
            // s2 stays null for empty input, so an empty field sends nothing.
            if(s2 != null) {
                activity.sendText(s2);
            }
         }

	}
    
    ChatWindowsSendClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
