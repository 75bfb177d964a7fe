package com.tencent.gqq2010.core.comm.struct;

/**
 * One stored file in an offline file list; uuid and rKey (2-byte length + bytes each) come last.
 */
public class OfflineFileInfo {
	public long senderUin;
	public short nameLen;
	public byte[] name;
	public short keyLen;
	public byte[] fileKey;
	public byte md5Len;
	public byte[] md5;
	public byte pathLen;
	public byte[] path;
	public short urlLen;
	public byte[] url;
	public byte status;
	public long fileSize;
	public long sendTime;
	public short fileType;
	public long expireTime;
	public long ip;
	public byte[] uuid;
	public byte[] rKey;
}
