package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x63: per receiver a name (texts), result (states) and flag (flags); per uin a result (codes) and flag (kinds).
 * extra is not in the reply and stays null.
 */
public class SmsEchoMsg extends ImMsg {
	public byte result;
	public byte type;
	public short textLen;
	public byte recvCount;
	public String[] texts;
	public byte[] states;
	public byte[] flags;
	public byte uinCount;
	public long[] uins;
	public byte[] codes;
	public byte[] kinds;
	public String extra;
}
