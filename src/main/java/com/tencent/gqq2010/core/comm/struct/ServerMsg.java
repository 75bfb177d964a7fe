package com.tencent.gqq2010.core.comm.struct;

/**
 * Push 0x56 from the server. msgType picks the part that is filled: 1-10, 513 and 514 text (with
 * contentType 0 plain, 1 or 3 special content), 11 buddyInfo, 12 contactInfo, 24 and 96 notice,
 * 32-34 groupExitMsg, 140 extInfo and text. time is the send time in seconds.
 */
public class ServerMsg extends ImMsg {
	public short msgType;
	public long time;
	public long fromUin;
	public byte contentType;
	public String imageName;

	public BuddyInfo buddyInfo = new BuddyInfo();
	public ContactInfo contactInfo = new ContactInfo();
	public Notice notice = new Notice();
	public stGroupMemExitMsg34 groupExitMsg = new stGroupMemExitMsg34();
	public stGroupDownMSG43 groupMsg;
	public ExtInfo extInfo = new ExtInfo();

	/** Message 11: a note from a buddy. */
	public static class BuddyInfo {
		public byte type;
		public long uin;
		public short groupFace;
		public short nameLen;
		public String nick;
		public byte flag;
		public short msgLen;
		public String text;
	}

	/** Message 12: a note from a phone contact. */
	public static class ContactInfo {
		public byte type;
		public short phoneLen;
		public String contact;
		public short nickLen;
		public String text;
	}

	/** Messages 24 and 96: a pop-up notice. */
	public static class Notice {
		public long uin;
		public String url;
		public String title;
		public String content;
	}

	/** Message 140: extended text with its blocks. */
	public static class ExtInfo {
		public short headLen;
		public byte kind;
		public byte flag;
		public byte status;
		public byte[] firstBlock;
		public byte[] secondBlock;
		public byte[] tailBlock = new byte[0];
	}
}
