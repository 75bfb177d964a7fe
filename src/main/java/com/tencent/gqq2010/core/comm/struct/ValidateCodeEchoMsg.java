package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x77: verification-code picture (type 1) or the check result (type 2).
 */
public class ValidateCodeEchoMsg extends ImMsg {
	public byte type;
	public short promptLen;
	public short imageLen;
	public byte[] codeImage;
	public byte result;
}
