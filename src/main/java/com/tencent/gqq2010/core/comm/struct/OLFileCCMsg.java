package com.tencent.gqq2010.core.comm.struct;

/**
 * Client-to-client offline file notice (cc type 0xA9): subType 1 offers a file (uuid), 2 reports a transfer (replyType).
 */
public class OLFileCCMsg extends CCMsg {
	public byte subType;
	public byte replyType;
	public short nameLen;
	public byte[] fileName;
	public byte keyLen;
	public byte[] uuid;
	public short pathLen;
	public byte[] path;
	public String name;
	public long fileSize;
	public long transferOffset;
}
