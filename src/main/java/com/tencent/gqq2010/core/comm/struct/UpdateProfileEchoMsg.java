/*
 * Holds type and result; getResult() reads replyCode, not this result field.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x88.
 */
public class UpdateProfileEchoMsg extends ImMsg {
	public byte type;
	public byte result;
}
