// Replacement for outside code: stands in for the vendor's JCE serialization library under its
// second package name (com.tencent.qq.taf.jce.JceInputStream), which no package registry serves.
// It adds the short method names of this front to the codec of com.qq.taf.jce.
package com.tencent.qq.taf.jce;

public class JceInputStream extends com.qq.taf.jce.JceInputStream {

	public JceInputStream(byte[] data) {
		super(data);
	}

	/** Reads from the same bytes and position as the given stream. */
	public JceInputStream(com.qq.taf.jce.JceInputStream shared) {
		super(shared);
	}

	public String a(int tag, boolean isRequire) {
		return readString(tag, isRequire);
	}

	public boolean a(boolean b, int tag, boolean isRequire) {
		return read(b, tag, isRequire);
	}

	public byte a(byte b, int tag, boolean isRequire) {
		return read(b, tag, isRequire);
	}

	public short a(short s, int tag, boolean isRequire) {
		return read(s, tag, isRequire);
	}

	public int a(int i, int tag, boolean isRequire) {
		return read(i, tag, isRequire);
	}

	public long a(long l, int tag, boolean isRequire) {
		return read(l, tag, isRequire);
	}

	/** Byte arrays, lists (by a prototype holding one element), maps and structs. */
	public <T> T a(T proto, int tag, boolean isRequire) {
		return read(proto, tag, isRequire);
	}
}
