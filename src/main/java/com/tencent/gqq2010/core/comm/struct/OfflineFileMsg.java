package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x90: offline file transfer. Every reply starts with subType, the peer uin and a file
 * name (2-byte length + text); then subType 6 (send signature): result (4), sig (2-byte length +
 * bytes); 1 (upload grant): result (4), ip (4), port (2), uuid and uKey (2-byte length + bytes
 * each), maxUploadSize (4); 2 (upload done): result (4); 3 (file query): cType, result (4),
 * totalCount, startIndex, pageSize, infoCount (2 each), hasMore, then infoCount files.
 * listCount and fileCount are the files of the page, endFlag is 1 when hasMore is 0.
 */
public class OfflineFileMsg extends ImMsg {
	public byte subType;
	public short nameLen;
	public String fileName;
	public short totalCount;
	public short startIndex;
	public short pageSize;
	public short infoCount;
	public byte hasMore;
	public OfflineFileInfo[] files;
	public short dataLen;
	public byte[] sig;
	public long result;
	public long ip;
	public short port;
	public byte[] uuid;
	public byte[] uKey;
	public long maxUploadSize;
	public byte cType;
	public short fileCount;
	public byte endFlag;
	public short listCount;
}
