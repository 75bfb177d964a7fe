package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x6c: buddy groups; every reply carries the group list version groupSeq.
 */
public class FriendGroupInfoEchoMsg extends ImMsg {
	public byte subCmd;
	public byte result;
	public long groupSeq;
	public byte groupId;
	public byte groupKind;
	public byte groupSort;
	public short groupCount;
	public byte[] groupSlots;
	public byte[] groupKinds;
	public String[] groupNames;
}
