package com.tencent.gqq2010.core.comm.struct;

/**
 * Replies 0x8a (result, intervalSeconds), 0x8b (state) and 0x8c (result, sessionToken, ip, port, sessionKey).
 * serverAddress is socket://ip:port of the 0x8c reply.
 */
public class FrugalModeMsg extends ImMsg {
	public byte result;
	public long intervalSeconds;
	public byte state;
	public byte[] sessionToken;
	public byte[] ip;
	public byte[] port;
	public byte[] sessionKey;
	public String serverAddress;
}
