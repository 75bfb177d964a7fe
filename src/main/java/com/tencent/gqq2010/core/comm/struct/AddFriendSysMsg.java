/*
 * Holds one add-friend system push; every field is public and starts at its Java default.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Push 0x95: add-friend system message.
 */
public class AddFriendSysMsg extends ImMsg {
	public long fromUin;
	public short sysType;
	public byte dataLen;
	public byte[] data;
	public byte msgLen;
	public byte flag;
	public byte allowFlag;
}
