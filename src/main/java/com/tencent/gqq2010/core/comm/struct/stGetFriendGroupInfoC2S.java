package com.tencent.gqq2010.core.comm.struct;

/**
 * Request body of 0x6c.
 */
public class stGetFriendGroupInfoC2S {
	public byte subCmd;
	public byte groupId;
	public long uin;
}
