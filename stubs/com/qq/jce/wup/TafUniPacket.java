// Replacement for outside code: stands in for the vendor's WUP response packet
// (com.qq.jce.wup.TafUniPacket), which no package registry serves. Written from the callers; it
// reads the packet layout of com.tencent.qq.jce.wup.UniPacket.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.tencent.qq.jce.wup.UniPacket;

/** A received packet: its named values and the server's result code (tag 5, 0 when absent). */
public class TafUniPacket extends UniPacket {
	private int tafResultCode = 0;

	public void decode(byte[] buffer) {
		a(buffer);
		this.tafResultCode = new JceInputStream(buffer).read(0, 5, false);
	}

	public int getTafResultCode() {
		return this.tafResultCode;
	}

	public Object get(String name) {
		return b(name);
	}
}
