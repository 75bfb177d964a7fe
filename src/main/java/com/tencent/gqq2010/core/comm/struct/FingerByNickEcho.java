/*
 * Holds a nick-search reply as public fields, with per-user arrays for uin, nick, location and
 * face.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x78: search by nick.
 */
public class FingerByNickEcho extends ImMsg {
	public short count;
	public long[] uins;
	public short[] nickLens;
	public String[] nicks;
	public short[] locationLens;
	public String[] locations;
	public short[] faces;
}
