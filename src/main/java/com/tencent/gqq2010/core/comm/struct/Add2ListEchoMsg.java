package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply to an add-to-list request.
 */
public class Add2ListEchoMsg extends ImMsg {
	public byte result;
}
