package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x6f: search result page; states holds each user's online flag.
 */
public class FingerMEchoMsg extends ImMsg {
	public short count;
	public long[] uins;
	public short[] states;
	public byte[] genders;
	public short[] faces;
	public short[] nickLens;
	public String[] nicks;
	public byte[] ages;
}
