/*
 * Holds a remarks request body; the per-buddy values come as string arrays beside uins and flags.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Request body of 0x6b.
 */
public class stGetFriendMemoC2S {
	public byte subType;
	public byte startIndex;
	public long uin;
	public long[] uins;
	public byte[] flags;
	public byte updateFlag;
	public String[] memoName;
	public String[] mobile;
	public String[] phone;
	public String[] address;
	public String[] email;
	public String[] zipCode;
}
