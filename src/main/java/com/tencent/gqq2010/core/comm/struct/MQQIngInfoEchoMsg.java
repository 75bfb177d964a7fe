/*
 * Holds one reply: header bytes, a timestamp, then the uins and states arrays.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x84.
 */
public class MQQIngInfoEchoMsg extends ImMsg {
	public byte type;
	public byte result;
	public long timestamp;
	public short count;
	public long[] uins;
	public byte[] states;
}
