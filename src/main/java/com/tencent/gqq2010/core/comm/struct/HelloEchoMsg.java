package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x52.
 */
public class HelloEchoMsg extends ImMsg {
}
