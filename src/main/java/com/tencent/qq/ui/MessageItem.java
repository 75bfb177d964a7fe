package com.tencent.qq.ui;

import com.tencent.gqq2010.core.im.MsgRecord;

/**
 * One row of a chat, history or message-box list. text is the first part of the row (the
 * sender's nick, or the date of a date row), sender the message itself, detail the time label.
 * time is a number the lists carry with the row (a buddy uin in the message box), msgKey the
 * sender name, flag the message subtype.
 */
public class MessageItem {

	/**
	 * Who the row belongs to: own message, buddy's message, or a date row in a history list.
	 */
	public enum Type {
		Self, Buddy, His_Date
	}

	/**
	 * Place of the row within its run of rows, which picks its background piece.
	 */
	public enum Position {
		First, Common, Last, Single
	}

	private final Type type;
	private Position position;
	private final String text;
	private final String sender;
	private final String detail;
	private final String subtitle;
	private short flag;
	private long time;
	private String msgKey;
	private int index;
	private final SendRevFileDataModel[] files;
	private GroupPicDataModel groupPic;

	public MessageItem(Type type, String text, String sender, String detail, Position position) {
		this(type, text, sender, sender, detail, position, (short) 0);
	}

	public MessageItem(Type type, String text, String sender, String detail, Position position,
			short flag) {
		this(type, text, sender, sender, detail, position, flag);
	}

	/**
	 * subtitle is the raw body kept next to the shown text (for example an ad message whose
	 * sender holds only its title).
	 */
	public MessageItem(Type type, String text, String sender, String subtitle, String detail,
			Position position, short flag) {
		this(type, text, sender, subtitle, detail, position, flag, null, null);
	}

	public MessageItem(Type type, String text, String sender, String detail, Position position,
			GroupPicDataModel groupPic) {
		this(type, text, sender, sender, detail, position, (short) 0, null, null);
		this.groupPic = groupPic;
	}

	public MessageItem(Type type, String text, String sender, String detail,
			SendRevFileDataModel[] files, MsgRecord record, short flag) {
		this(type, text, sender, sender, detail, Position.Common, flag, files, record);
	}

	private MessageItem(Type type, String text, String sender, String subtitle, String detail,
			Position position, short flag, SendRevFileDataModel[] files, MsgRecord record) {
		this.type = type;
		this.text = text;
		this.sender = sender;
		this.subtitle = subtitle;
		this.detail = detail;
		this.position = position;
		this.flag = flag;
		this.files = files;
		if (record != null) {
			this.time = record.getTimeflag();
		}
	}

	public Type getType() {
		return type;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public String getText() {
		return text;
	}

	public String getSender() {
		return sender;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDetail() {
		return detail;
	}

	public short getFlag() {
		return flag;
	}

	public void setFlag(short flag) {
		this.flag = flag;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	/**
	 * State of a video invitation row: 0 pending, 1 accepted, 2 refused, 5 closed.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean hasFiles() {
		return files != null && files.length > 0;
	}

	public SendRevFileDataModel[] getFiles() {
		return files;
	}

	/**
	 * The group picture of the row, or null.
	 */
	public GroupPicDataModel getGroupPic() {
		return groupPic;
	}

	/**
	 * Transfer state of the first attached file, or -1 for a row without files.
	 */
	public int getStatus() {
		if (!hasFiles() || files[0].getFileMsg() == null) {
			return -1;
		}
		return files[0].getFileMsg().getState();
	}
}
