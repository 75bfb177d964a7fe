package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x69: nick and face page; nextSeq asks for the next page.
 */
public class GetSmpInfoEchoMsg extends ImMsg {
	public short nextSeq;
	public short count;
	public long[] uins;
	public long[] levels;
	public short[] faces;
	public byte[] ages;
	public byte[] genders;
	public byte[] nickLens;
	public String[] nicknames;
}
