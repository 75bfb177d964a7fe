/*
 * Deletes the stored chat history behind the history screen, removes its ChatHeader entry, closes
 * the screen and shows a toast that names a buddy record or a group record.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.qq.ui.ChatHeader;

class ChatHistoryDeleteListener implements View.OnClickListener
{
    final ChatHistory history;

    ChatHistoryDeleteListener(ChatHistory history)
    {
        this.history = history;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        if (!ChatWindowsActivity.isVideoMsgType(history.chatType))
        {
            UICore.getQQ().deleteChatHistory(history.buddyUin);
            ChatHeader.removeChat(history.buddyUin);
        }
        else if (ChatWindowsActivity.isVideoMsgType(history.chatType))
        {
            // In this branch buddyUin is looked up as a group, and the history is deleted under
            // that group's code rather than under the uin, while ChatHeader is still cleared by
            // the uin.
            QGroupInfoRecord groupInfo = UICore.getQQ().getGroupInfo(history.buddyUin);
            UICore.getQQ().deleteChatHistory(groupInfo.getGroupCode());
            ChatHeader.removeChat(history.buddyUin);
        }
        history.finish();
        String tip = "";
        if (!ChatWindowsActivity.isVideoMsgType(history.chatType))
            tip = "该好友聊天记录删除成功";
        else if (ChatWindowsActivity.isVideoMsgType(history.chatType))
            tip = "该群组聊天记录删除成功";
        UICore.showToastText(tip);
    }
}
