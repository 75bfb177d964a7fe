/*
 * Handles the back button in a chat window by acting on the record at the top of the activity's
 * buddyList stack. A ReservedBuddyRecord on top is handled by QQMessageHandler.perform and then
 * popped, and the hint button is refreshed. Any other record leaves the list unchanged and makes
 * the header switch the chat to that record's uin and type.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.ReservedBuddyRecord;

/**
 * 返回上一个聊天对象的点击监听器
 *
 */
class ChatWindowsBackClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;

    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        // The top of buddyList is the current chat; an empty stack makes the click do nothing.
        if (activity.buddyList.size() != 0) {
            CommonBuddyRecord buddyRecord = (CommonBuddyRecord)activity.buddyList.get(
                    activity.buddyList.size() - 1);
            if (buddyRecord instanceof ReservedBuddyRecord) {
                QQMessageHandler.perform(activity);
                // The pop happens before updateHintButton, so the hint reflects the shorter stack.
                activity.buddyList.remove(activity.buddyList.size() - 1);
                activity.updateHintButton();
            } else {
                long buddyOrGroupUin = 0;
                short ucType = 0;
                buddyRecord.getUin();
                if (buddyRecord instanceof BuddyRecord) {
                    buddyOrGroupUin = buddyRecord.getUin();
                    ucType = buddyRecord.getType();
                } else if (buddyRecord instanceof QGroupInfoRecord) {
                    // Groups are addressed by their group code with type 5, the same value the
                    // send listener checks for group records. Any other record kind gets uin 0 and
                    // type -1.
                    buddyOrGroupUin = ((QGroupInfoRecord)
                            buddyRecord).getGroupCode();
                    ucType = 5;
                } else {
                    ucType = -1;
                }
                activity.header.switchChat(buddyOrGroupUin, ucType);
            }
        }
	}
    
    ChatWindowsBackClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
