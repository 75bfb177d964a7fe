/*
 * Callbacks for group refreshes, member lists, received values, group info and group messages,
 * where the message callback returns a boolean.
 */
package com.tencent.gqq2010.core.im;

import java.util.Vector;

public interface GroupEventHandler {
    void onRefresh();
    void onGroupMembers(int type, Vector members);
    void onMessageReceived(long uin, long groupId, long value, byte type);
    void onGroupInfo(QGroupInfoRecord info);
    boolean onGroupMessage(QGroupInfoRecord info, MsgRecord msg);
}
