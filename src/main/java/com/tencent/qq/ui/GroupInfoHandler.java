/*
 * Message handler of the group info screen. Every message first goes to the shared MainActivity
 * handler. Message 16 then copies the group fields from its Bundle into the GroupInfo screen,
 * stops the loading indicator and rebuilds the info list from those fields.
 */
package com.tencent.qq.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qq.MainActivity;

class GroupInfoHandler extends Handler {
	final GroupInfo groupInfo;
	GroupInfoHandler(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void handleMessage(Message msg) {
		MainActivity.getMessageHandler().handleMessage(msg);
		switch (msg.what) {
		// Message 16 carries the group fields; the "groupInfo" key holds the notice and
		// "groupNotice" the introduction (GroupUIHandler.onGroupInfo).
		case 16: {
			Bundle data = msg.getData();

			// Missing keys read as 0 for the longs and null for the strings, so a partial Bundle
			// still fills every field.
			this.groupInfo.uin = data.getLong("uin");
			this.groupInfo.groupId = data.getLong("groupid");
			this.groupInfo.creatorUin = data.getLong("groupCreater");
			this.groupInfo.groupName = data.getString("groupName");
			this.groupInfo.groupNotice = data.getString("groupInfo");
			this.groupInfo.groupIntro = data.getString("groupNotice");

			// The indicator is cancelled before initInfoList, and the field is nulled so the close
			// button does not cancel it again.
			if (this.groupInfo.loadingCanceler != null) {
				this.groupInfo.loadingCanceler.cancel();
				this.groupInfo.loadingCanceler = null;
			}
			this.groupInfo.initInfoList();
			break;
		}
		default:
			break;
		}
	}
}
