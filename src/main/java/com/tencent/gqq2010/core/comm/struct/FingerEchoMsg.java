/*
 * Holds one search reply as arrays of user fields, all null until filled.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x5b: search result.
 */
public class FingerEchoMsg extends ImMsg {
	public long[] uins;
	public short[] faces;
	public short[] ages;
	public short[] genders;
	public String[] nicks;
	public String[] locations;
}
