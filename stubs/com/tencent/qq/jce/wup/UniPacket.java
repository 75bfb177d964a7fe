// Replacement for outside code: stands in for the vendor's WUP request/response packet
// (com.tencent.qq.jce.wup.UniPacket), which no package registry serves. Written from the callers.
package com.tencent.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

/**
 * A UniAttribute addressed to a servant and function. Encoded as request id (tag 1), servant
 * (tag 2), function (tag 3) and the encoded attributes (tag 4).
 */
public class UniPacket extends UniAttribute {
	private int requestId = 0;
	private String servantName = "";
	private String funcName = "";

	public void a(int requestId) {
		this.requestId = requestId;
	}

	public void c(String servantName) {
		this.servantName = servantName;
	}

	public void d(String funcName) {
		this.funcName = funcName;
	}

	@Override
	public byte[] a() {
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(this.encodeName);
		os.write(this.requestId, 1);
		os.write(this.servantName, 2);
		os.write(this.funcName, 3);
		os.write(super.a(), 4);
		return os.toByteArray();
	}

	@Override
	public void a(byte[] buffer) {
		JceInputStream is = new JceInputStream(buffer);
		is.setServerEncoding(this.encodeName);
		this.requestId = is.read(0, 1, false);
		this.servantName = is.readString(2, false);
		this.funcName = is.readString(3, false);
		super.a(is.read(new byte[0], 4, true));
	}
}
