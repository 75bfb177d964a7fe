package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x91: how a buddy accepts requests.
 */
public class FriendValidateInfoMsg extends ImMsg {
	public byte result;
	public byte allow;
	public byte questionLen;
	public String question;
}
