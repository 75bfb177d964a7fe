/*
 * Record pairing a uin key with a URL string.
 */
package com.tencent.qzone.database;

public class ProtraitUrlData extends Data{
	public long uin;
    public String url;
}
