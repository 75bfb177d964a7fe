package com.tencent.gqq2010.core.comm.struct;

/**
 * Push 0x94: group message with the sender's card name.
 */
public class GrpCardImMsg extends ImMsg {
	public byte type;
	public byte nameLen;
	public String cardName;
	public short cardSize;
	public stGroupDownMSG43 groupMsg = new stGroupDownMSG43();
}
