package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x6b: remarks of buddies (subType 0 page, 3 one buddy), or the level (subType 1).
 * endFlag is 1 for an empty page (subType 0), which follows the last page.
 */
public class GetFriendMemEchoMsg extends ImMsg {
	public byte subType;
	public byte level;
	public byte result;
	public long[] uins;
	public byte[] flags;
	public String[] remarks;
	public String[] mobile;
	public String[] phone;
	public String[] address;
	public String[] email;
	public String[] zipCode;
	public String[] note;
	public byte endFlag;
}
