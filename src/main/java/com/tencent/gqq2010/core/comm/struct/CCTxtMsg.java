package com.tencent.gqq2010.core.comm.struct;

/**
 * Client-to-client text (cc type 0x0B).
 */
public class CCTxtMsg extends CCMsg {
	public byte encoding;
}
