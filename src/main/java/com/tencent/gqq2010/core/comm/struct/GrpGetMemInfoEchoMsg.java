/*
 * Holds a member-nick reply for groupUin, with member fields as arrays and nickLens going with
 * nicknames.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Group reply sub 12: member nicks.
 */
public class GrpGetMemInfoEchoMsg extends GrpEchoMsg {
	public long groupUin;
	public long[] memberUins;
	public short[] faces;
	public byte[] ages;
	public byte[] genders;
	public short[] nickLens;
	public String[] nicknames;
	public long[] flags;
}
