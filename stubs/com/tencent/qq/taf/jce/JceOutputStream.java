// Replacement for outside code: stands in for the vendor's JCE serialization library under its
// second package name (com.tencent.qq.taf.jce.JceOutputStream), which no package registry serves.
// It adds the short method names of this front to the codec of com.qq.taf.jce.
package com.tencent.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceOutputStream extends com.qq.taf.jce.JceOutputStream {

	public JceOutputStream() {
	}

	/** Writes into the same bytes as the given stream. */
	public JceOutputStream(com.qq.taf.jce.JceOutputStream shared) {
		super(shared);
	}

	public void a(boolean b, int tag) {
		write(b, tag);
	}

	/** Bytes go under b, not a. */
	public void b(byte b, int tag) {
		write(b, tag);
	}

	public void a(short s, int tag) {
		write(s, tag);
	}

	public void a(int i, int tag) {
		write(i, tag);
	}

	public void a(long l, int tag) {
		write(l, tag);
	}

	public void a(String s, int tag) {
		write(s, tag);
	}

	public void a(byte[] bytes, int tag) {
		write(bytes, tag);
	}

	public void a(Collection c, int tag) {
		write(c, tag);
	}

	public void a(Map m, int tag) {
		write(m, tag);
	}

	public void a(com.qq.taf.jce.JceStruct struct, int tag) {
		write(struct, tag);
	}
}
