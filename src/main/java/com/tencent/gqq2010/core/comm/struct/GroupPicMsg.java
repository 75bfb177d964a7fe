/*
 * Holds a group picture packet: setHeader fills the header fields and setBody copies the body.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * A group picture packet, laid out by GroupPicMsgPkger.serialize.
 */
public class GroupPicMsg {
	public short branchId;
	public short totalLength;
	public short mainCmd;
	public short branchCmd;
	public long uin;
	public byte clientType;
	public byte[] additionalField;
	public byte[] body = new byte[0];

	/**
	 * Keeps the additionalField array itself, not a copy.
	 */
	public void setHeader(short branchId, short totalLength, short mainCmd, short branchCmd,
			long uin, byte clientType, byte[] additionalField) {
		this.branchId = branchId;
		this.totalLength = totalLength;
		this.mainCmd = mainCmd;
		this.branchCmd = branchCmd;
		this.uin = uin;
		this.clientType = clientType;
		this.additionalField = additionalField;
	}

	public void setBody(byte[] data, int len) {
		// Null data gives an empty body; otherwise len bytes are copied, so len 0 gives an empty
		// array.
		body = new byte[data == null ? 0 : len];
		if (len > 0 && data != null) {
			System.arraycopy(data, 0, body, 0, len);
		}
	}
}
