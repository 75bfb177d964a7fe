package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x92: the question a buddy asks before being added (subCommand 7) or the answer token (subCommand 8).
 */
public class AddFriendQuestionMsg extends ImMsg {
	public byte subCommand;
	public byte result;
	public byte questionLen;
	public String question;
	public short tokenLen;
	public byte[] token;
	public String answer;
}
