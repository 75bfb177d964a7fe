package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x83: type 1 binding records, type 2 one state per uin (infos). infoEchos is not in the reply and stays null.
 */
public class MQQInfoEchoMsg extends ImMsg {
	public byte type;
	public short count;
	public byte[] bindTypes;
	public byte[] infos;
	public long[] uins;
	public long[] bindUins;
	public GetInfoEchoMsg[] infoEchos;
}
