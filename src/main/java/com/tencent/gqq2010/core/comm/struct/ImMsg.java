package com.tencent.gqq2010.core.comm.struct;

import com.tencent.gqq2010.utils.PkgTools;

/**
 * One IM packet. On the wire: [0] start byte 0x02, [1..2] total length, [3..4] version, [5..6]
 * command, [7..8] sequence, [9..12] uin, [13] reply code, then the body, then the end byte 0x03,
 * all numbers big-endian. The 15 bytes around the body are the packet overhead.
 * <p>
 * Reply code 1 means the body is a plain error text; it is kept in text and, for the callers
 * that read it under other names, in message, errorInfo and errorData.
 */
public class ImMsg {
	public static final byte START = 0x02;
	public static final byte END = 0x03;
	/** Bytes of a packet that are not body. */
	public static final int OVERHEAD = 15;

	public short length;
	public short version;
	public short command;
	public short seq;
	public long uin;
	public byte replyCode;

	public String text;
	public String message;
	public String errorInfo;
	public String errorData;

	private byte[] body;
	private int bodyLen;

	public void setHeader(short length, short version, short command, short seq, long uin,
			byte replyCode) {
		this.length = length;
		this.version = version;
		this.command = command;
		this.seq = seq;
		this.uin = uin;
		this.replyCode = replyCode;
	}

	public void setBody(byte[] body, int len) {
		this.body = body;
		this.bodyLen = body == null ? 0 : len;
	}

	/** The packet bytes; the length field is written as set by setHeader. */
	public byte[] toBytes() {
		byte[] out = new byte[OVERHEAD + bodyLen];
		out[0] = START;
		PkgTools.writeShort(out, 1, length);
		PkgTools.writeShort(out, 3, version);
		PkgTools.writeShort(out, 5, command);
		PkgTools.writeShort(out, 7, seq);
		PkgTools.writeUInt(out, 9, uin);
		out[13] = replyCode;
		if (bodyLen > 0) {
			System.arraycopy(body, 0, out, 14, bodyLen);
		}
		out[out.length - 1] = END;
		return out;
	}

	public short getCommand() {
		return command;
	}

	public short getCmd() {
		return command;
	}

	public byte getReplyCode() {
		return replyCode;
	}

	public byte getReplyType() {
		return replyCode;
	}

	public byte getResult() {
		return replyCode;
	}

	public byte getState() {
		return replyCode;
	}
}
