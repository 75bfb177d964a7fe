package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x6a: signatures (subType 3) with their sequence numbers.
 */
public class GetOffInfoEchoMsg extends ImMsg {
	public byte subType;
	public byte result;
	public long timestamp;
	public long[] uins;
	public long[] seqs;
	public short[] textLens;
	public String[] signatures;
}
