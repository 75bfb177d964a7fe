/*
 * Holds an add-friend reply's result type, result and message length.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x93.
 */
public class NewAddFriendMsg extends ImMsg {
	public byte resultType;
	public byte result;
	public byte msgLen;
}
