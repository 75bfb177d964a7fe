package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x6d (group). subCmd tells the kind; result is the group-level result, 0 for success,
 * otherwise errorText explains it.
 */
public class GrpEchoMsg extends ImMsg {
	public byte subCmd;
	public byte result;
	public String errorText;

	public byte getSubCommand() {
		return subCmd;
	}

	@Override
	public byte getResult() {
		return result;
	}

	public String getErrorInfo() {
		return errorText;
	}
}
