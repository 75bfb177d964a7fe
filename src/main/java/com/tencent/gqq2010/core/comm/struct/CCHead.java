package com.tencent.gqq2010.core.comm.struct;

/**
 * Head of a client-to-client packet (0x65); subCmd is the cc type (0x0B text, 0xA9 file, 0xB5 file interaction).
 */
public class CCHead extends ImMsg {
	public short subCmd;
	public long fromUin;
	public short senderVersion;
	public byte senderFlag;
	public byte receiverFlag;
	public long receiverUin;
	public long sessionId;
	public byte[] sessionKey = new byte[16];
	public short contentType;
	public short msgSeq;
	public long sendTime;
	public short faceId;
	public long fontFlags;
}
