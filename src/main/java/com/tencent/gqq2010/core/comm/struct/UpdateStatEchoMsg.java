package com.tencent.gqq2010.core.comm.struct;

/**
 * Push 0x58: a buddy's status changed.
 */
public class UpdateStatEchoMsg extends ImMsg {
	public short status;
}
