package com.tencent.qq.ui;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ResProvider;
import com.tencent.qq.UICore;

/**
 * One open chat of the chat header: the buddy or group (type 5, addressed by group code), its
 * record and the rows shown for it while the chat stays open.
 */
public class ChatHeader$ChatSession {

	/**
	 * Contact type of a group chat.
	 */
	static final int GROUP_TYPE = 5;

	final ChatHeader header;
	final long uin;
	final int type;
	private CommonBuddyRecord record;
	private final Vector messageItems = new Vector();
	/**
	 * The records already shown, so a message handed in and later drained from the record, or
	 * loaded again from the stored row it was saved to, appears once.
	 */
	private final Set shownRecords = Collections.newSetFromMap(new IdentityHashMap());

	ChatHeader$ChatSession(ChatHeader header, long uin, int type) {
		this.header = header;
		this.uin = uin;
		this.type = type;
		this.record = findRecord();
	}

	private CommonBuddyRecord findRecord() {
		if (type == GROUP_TYPE) {
			return UICore.getQQ().getGroupInfoById(uin);
		}
		return QQ.findBuddy(uin);
	}

	public long getUin() {
		return uin;
	}

	public int getType() {
		return type;
	}

	public CommonBuddyRecord getRecord() {
		return record;
	}

	/**
	 * The rows of this chat (MessageItem), oldest first.
	 */
	public Vector getMessageItems() {
		return messageItems;
	}

	/**
	 * Looks the record up again and takes the messages that arrived for it. uin 0 means this
	 * session; another uin refreshes only when it is this session's.
	 */
	public void refresh(long changedUin) {
		if (changedUin != 0 && changedUin != uin) {
			return;
		}
		CommonBuddyRecord found = findRecord();
		if (found != null) {
			record = found;
		}
		takeUnread();
		header.onSessionChanged(this);
	}

	/**
	 * Opens (or goes back to) the chat with another buddy or group in the same header.
	 */
	public void openChat(long chatUin, int chatType) {
		header.switchChat(chatUin, chatType);
	}

	/**
	 * Moves the record's unread messages into the rows.
	 */
	void takeUnread() {
		Vector unread = null;
		if (record instanceof QGroupInfoRecord) {
			unread = ((QGroupInfoRecord) record).takeMessages();
		} else if (record instanceof BuddyRecord) {
			unread = ((BuddyRecord) record).drainMessages();
		}
		if (unread != null) {
			// takeMessages and drainMessages give the newest first
			for (int i = unread.size() - 1; i >= 0; i--) {
				addRecord((MsgRecord) unread.elementAt(i), null, (short) 0);
			}
		}
	}

	/**
	 * Adds a row for a message of this chat, own or received. files are the pictures sent or
	 * received with it, or null.
	 */
	MessageItem addRecord(MsgRecord msg, SendRevFileDataModel[] files, short bodyType) {
		for (Object shown : shownRecords) {
			if (msg.getRowId() != -1 && ((MsgRecord) shown).getRowId() == msg.getRowId()) {
				return null;
			}
		}
		if (!shownRecords.add(msg)) {
			return null;
		}
		if (msg.getMsgBodyType() == 5 || msg.getMsgBodyType() == 6) {
			// a buddy's video request (5) waits for an answer until a note (6) tells of its end
			header.setVideoRequest(uin, msg.getMsgBodyType() == 5);
		}
		boolean self = msg.isSelf();
		String name = self ? UICore.getQQ().getDisplayName() : senderName(msg);
		String time = new SimpleDateFormat("HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
				.format(new Date(msg.getTimeflag()));
		MessageItem.Type who = self ? MessageItem.Type.Self : MessageItem.Type.Buddy;
		MessageItem item;
		if (msg.getMsgBodyType() == 4) {
			// a group picture: the row fetches it from the message's URL
			GroupPicDataModel pic = new GroupPicDataModel();
			pic.loadRecord(msg);
			item = new MessageItem(who, name, msg.getMsgBody(), time, MessageItem.Position.Common,
					pic);
		} else {
			item = new MessageItem(who, name, msg.getMsgBody(), time, files, msg, bodyType);
		}
		messageItems.add(item);
		return item;
	}

	private String senderName(MsgRecord msg) {
		if (msg.getSenderName() != null && msg.getSenderName().length() > 0) {
			return msg.getSenderName();
		}
		BuddyRecord sender = QQ.findBuddy(msg.getSenderUin());
		if (sender != null) {
			return sender.getDisplayName();
		}
		return type == GROUP_TYPE ? String.valueOf(msg.getSenderUin()) : getTitle();
	}

	/**
	 * Picture of the chat: the buddy's avatar (gray when offline), or the group picture.
	 */
	public Bitmap getAvatar() {
		if (record == null || type == GROUP_TYPE) {
			return ResProvider.getDefaultHeadSmall();
		}
		// face values map to avatar numbers as face / 3 + 1
		int face = record.getFace() / 3 + 1;
		short status = record instanceof BuddyRecord ? ((BuddyRecord) record).getOnlineStatus() : 0;
		boolean online = status != 20 && status != 0;
		return ResProvider.getAvatar(face, online, uin);
	}

	public String getTitle() {
		return record != null ? record.getDisplayName() : String.valueOf(uin);
	}

	/**
	 * Shown after the title: the number of the buddy or group.
	 */
	public String getTitleDetail() {
		return String.valueOf(uin);
	}

	/**
	 * The model of a picture of this chat by its file id, or null.
	 */
	SendRevFileDataModel findFileModel(int fileId) {
		for (int i = 0; i < messageItems.size(); i++) {
			MessageItem item = (MessageItem) messageItems.elementAt(i);
			if (!item.hasFiles()) {
				continue;
			}
			SendRevFileDataModel[] files = item.getFiles();
			for (int j = 0; j < files.length; j++) {
				if (files[j].getFileMsg() != null && files[j].getFileMsg().fileId == fileId) {
					return files[j];
				}
			}
		}
		return null;
	}
}
