package com.tencent.gqq2010.core.comm.struct;

/**
 * Client-to-client file interaction (cc type 0xB5); fileKey is the file's MD5.
 */
public class OLFileInteractionCCMsg extends CCMsg {
	public byte actionFlag;
	public byte action;
	public String fileName;
	public byte[] fileKey;
	public byte fileType;
	public long fileSize;
	public byte result;
}
