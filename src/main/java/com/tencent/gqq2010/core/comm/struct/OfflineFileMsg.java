package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x90: offline file transfer. The parser fills subType 1 (file), 3 (list in files) and 6 (sig).
 * result, ip, port, uuid, uKey, maxUploadSize, cType, fileCount, endFlag and listCount are not parsed and stay 0/null.
 */
public class OfflineFileMsg extends ImMsg {
	public byte subType;
	public short nameLen;
	public String fileName;
	public long fileSize;
	public long fileTime;
	public long serverIp;
	public long serverPort;
	public short fileType;
	public short keyLen;
	public byte[] fileKey;
	public short md5Len;
	public byte[] fileMd5;
	public byte status;
	public long expireTime;
	public byte listResult;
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
