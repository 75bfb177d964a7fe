package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x54: one page of the buddy list. seq and time are sent back in the next LIST request; seq 0 ends the list.
 * seq here is the page sequence and hides the packet seq of ImMsg.
 */
public class ListEchoMsg extends ImMsg {
	public byte result;
	public long seq;
	public long time;
	public long[] uins;
	public byte[] types;
	public byte[] values;
	public long[] legacyUins;
}
