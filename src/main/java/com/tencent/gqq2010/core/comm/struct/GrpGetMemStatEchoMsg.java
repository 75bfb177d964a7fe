package com.tencent.gqq2010.core.comm.struct;

/**
 * Group reply sub 11: online members.
 */
public class GrpGetMemStatEchoMsg extends GrpEchoMsg {
	public long groupUin;
	public byte statusType;
	public long[] onlineUins;
}
