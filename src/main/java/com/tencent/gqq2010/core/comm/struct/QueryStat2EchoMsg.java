package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x71: one record per buddy; endFlag 0 means more pages follow.
 */
public class QueryStat2EchoMsg extends ImMsg {
	public byte endFlag;
	public short count;
	public long[] uins;
	public short[] statuses;
	public long[] ips;
	public short[] ports;
	public short[] clientVersions;
	public short[] faces;
	public byte[][] sessionKeys;
	public long[] extras;
	public short[] clientTypes;
	public byte[] onlineFlags;
}
