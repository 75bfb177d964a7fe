/*
 * Request fields: uins with times, plus a text and its length textLen.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Request body of 0x6a.
 */
public class stGetOffInfoC2S {
	public byte subType;
	public short count;
	public long[] uins;
	public long[] times;
	public String text;
	public short textLen;
}
