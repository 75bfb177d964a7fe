/*
 * Forwards group events from the IM core to the UI as Android Handler messages. setHandler
 * installs the Handler, and each callback puts the record's fields into a Bundle, using what codes
 * 16 (group info), 8 (group message), 61 (message received) and 17 (member list). While no Handler
 * is set, info, received and member events are dropped. Group messages still sound an alert, and
 * they can still go out as a notification when the foreground and offLine flags are both set.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.GroupEventHandler;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;

import java.util.Vector;

public class GroupUIHandler implements GroupEventHandler {
    private Handler handler;//处理组群消息

    @Override
    public void onRefresh() {
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onGroupInfo(QGroupInfoRecord group_info) {
        if (this.handler != null)
        {
            // Message.obtain reuses a pooled Message instead of allocating one for every event.
            Message m=Message.obtain();
            Bundle b=new Bundle();
            b.putLong("uin", group_info.getUin());//id
            b.putLong("groupid", group_info.getGroupCode());//群号
            b.putLong("groupCreater", group_info.getConstructorUin());//创建者的uin
            b.putString("groupName", group_info.getDisplayName());//群名
            b.putString("groupNotice", group_info.getIntro());//群说明
            b.putString("groupInfo", group_info.getNotice());//群公告
            m.what=16;
            m.setData(b);
            this.handler.sendMessage(m);
        }
    }

    @Override
    public boolean onGroupMessage(QGroupInfoRecord group_info, MsgRecord msg) {
        // The alert plays before any check, so it sounds even when the message is then dropped or
        // only notified.
        UICore.getInstance().playAlert(1);
        {
            // When both flags are set, the message goes to the system notification instead of the
            // Handler, and only when msgType is 2. The false return means it was not posted to the
            // UI.
            if (UICore.getInstance().foreground && UICore.getInstance().offLine)
            {
                if (msg.getMsgType() == 2)
                    UICore.getInstance().notifyGroupMessage(group_info, msg);
                return false;
            }
            else if (this.handler == null) {
                return false;
            }

            Message m = Message.obtain();
            Bundle b = new Bundle();
            b.putInt("type", 2);
            b.putLong("senderid", group_info.getGroupCode());
            b.putString("sendername", msg.getSenderName());
            b.putLong("receiveruid", msg.getReceiverUin());
            b.putString("body", msg.getMsgBody());
            b.putLong("time", msg.getTimeflag());
            b.putInt("bodyType", msg.getMsgBodyType());
            b.putString("olPicParam", msg.olPicParam);
            m.what = 8;
            // The full MsgRecord travels in obj next to the flat Bundle fields, so the receiver
            // can use either.
            m.obj = msg;
            m.setData(b);
            this.handler.sendMessage(m);
		}
        // True only when a message was actually sent to the Handler.
        return true;
    }

    @Override
    public void onMessageReceived(long time, long uin, long groupuid, byte msgtype) {
        QGroupInfoRecord group_info = null;
        // Both branches pass the time argument to getGroupInfo. Any other msgtype or groupuid
        // leaves group_info null, so nothing is posted.
        if (msgtype == 1) {
            group_info = UICore.getQQ().getGroupInfo(time);
		}
        else if (groupuid == QQ.getUin()) {
            group_info = UICore.getQQ().getGroupInfo(time);
		}

        // Code 61 is sent only while a chat header exists, and it carries just the group code.
        if ((group_info != null) && (UICore.getInstance().chatHeader != null) && (this.handler != null))
        {
            Message m = this.handler.obtainMessage();
            m.what = 61;
            Bundle b = new Bundle();
            b.putLong("groupcode", group_info.getGroupCode());
            m.setData(b);
            this.handler.sendMessage(m);
        }
    }
    @Override
    public void onGroupMembers(int membercount, Vector groupList) {
        if (this.handler != null)
        {
            // The list is stored in UICore before code 17 is sent, because the message carries no
            // data and the receiver must read the list from there. With no Handler, the list is
            // not stored at all.
            UICore.getInstance().setGroupList(groupList);
            this.handler.sendEmptyMessage(17);
        }
    }
 }
