package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x72: buddy flags, a page (type 1, next page from nextSeq) or one buddy (type 2, in flag).
 */
public class FriendFlagExEchoMsg extends ImMsg {
	public byte type;
	public short nextSeq;
	public byte flagLen;
	public long[] uins;
	public byte[][] flags;
	public byte[] flag;
}
