package com.tencent.gqq2010.core.comm.struct;

/**
 * Push 0x75: move to another server.
 */
public class NoteRedirectMsg extends ImMsg {
	public long serverIp;
	public byte[] serverPort = new byte[2];
}
