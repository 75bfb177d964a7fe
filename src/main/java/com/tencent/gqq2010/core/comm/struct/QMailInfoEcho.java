package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x79: mail box state; status 2 carries the account details.
 */
public class QMailInfoEcho extends ImMsg {
	public byte status;
	public long unreadCount;
	public long totalCount;
	public String mailAddress;
	public short mailPort;
	public String serverInfo;
	public String mailUser;
	public String mailToken;
	public String mailUrl;
}
