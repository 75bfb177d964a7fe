/*
 * Holds one group message as public fields; pictures is a raw Vector that stays null until set.
 */
package com.tencent.gqq2010.core.comm.struct;

import java.util.Vector;

/**
 * A group message.
 */
public class stGroupDownMSG43 {
	public long groupCode;
	public byte contentType;
	public long senderUin;
	public long groupUin;
	public long time;
	public long msgSeq;
	public short contentLen;
	public String text;
	public byte fontFlag;
	public Vector pictures;
}
