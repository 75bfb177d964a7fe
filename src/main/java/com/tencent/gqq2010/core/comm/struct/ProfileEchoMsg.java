package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x8e: key/value profile entries.
 */
public class ProfileEchoMsg extends ImMsg {
	public byte count;
	public byte[] keys;
	public short[] lengths;
	public long[] values;
}
