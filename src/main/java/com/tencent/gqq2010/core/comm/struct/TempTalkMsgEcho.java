/*
 * Holds a reply whose result here differs from getResult(), which returns replyCode.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x86.
 */
public class TempTalkMsgEcho extends ImMsg {
	public byte result;
}
