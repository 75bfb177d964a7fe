/*
 * Its result is a separate field; the inherited getResult() still returns replyCode.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x9a.
 */
public class ReverselyDelMsg extends ImMsg {
	public byte result;
}
