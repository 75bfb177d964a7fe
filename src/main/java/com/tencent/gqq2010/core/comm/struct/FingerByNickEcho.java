package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x78: search by nick. The reply carries no states; they stay null.
 */
public class FingerByNickEcho extends ImMsg {
	public short count;
	public long[] uins;
	public short[] nickLens;
	public String[] nicks;
	public short[] locationLens;
	public String[] locations;
	public short[] faces;
	public short[] states;
}
