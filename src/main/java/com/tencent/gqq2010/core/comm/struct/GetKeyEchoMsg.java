package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x49 (sent in clear): reply 0 gives the 16-byte key for the packet bodies, reply 2 a server to move to.
 */
public class GetKeyEchoMsg extends ImMsg {
	public byte[] sessionKey;
	public long redirectIp;
	public byte[] redirectPort = new byte[2];
}
