package com.tencent.gqq2010.core.comm.struct;

/**
 * Replies without a body (0x51, 0x55, 0x57, 0x5d, 0x5e, 0x66).
 */
public class NoMsgBodyEchoMsg extends ImMsg {
}
