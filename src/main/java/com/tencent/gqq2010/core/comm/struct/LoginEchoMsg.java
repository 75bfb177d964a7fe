package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x50. Reply 0, 12 or 14: logged in. Body: uin (4), serverVersion (2), loginIp (4), loginPort (2),
 * loginStatus (2), clientKey (32), serverTime (4, seconds), then a count and TLVs: 1 sessionId (4),
 * 2 serverKey, 3 loginToken, 4 tokenA. Reply 2: redirectIp and redirectPort; 3 and 4: message; 12: errorCode.
 */
public class LoginEchoMsg extends ImMsg {
	public short serverVersion;
	public long loginIp;
	public short loginPort;
	public short loginStatus;
	public byte[] clientKey;
	public long serverTime;
	public long sessionId;
	public byte[] serverKey;
	public byte[] loginToken;
	public byte[] tokenA;
	public byte[] tokenB;
	public byte[] tokenC;
	public long reservedId;
	public long redirectIp;
	public byte[] redirectPort = new byte[2];
	public short errorCode;
}
