/*
 * Record pairing a uin key with raw bytes for the blob column.
 */
package com.tencent.qzone.database;

public class ProfileData extends Data{
	public long uin;
    public byte[] data;
}
