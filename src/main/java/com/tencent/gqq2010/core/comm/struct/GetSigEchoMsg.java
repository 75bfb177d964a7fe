/*
 * Holds a signature reply; sigLen goes with the sig bytes.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x64.
 */
public class GetSigEchoMsg extends ImMsg {
	public byte type;
	public byte result;
	public byte[] sigKey;
	public short sigLen;
	public byte[] sig;
}
