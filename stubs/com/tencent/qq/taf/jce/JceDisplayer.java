// Replacement for outside code: stands in for the vendor's JCE serialization library under its
// second package name (com.tencent.qq.taf.jce.JceDisplayer), which no package registry serves.
// It adds the short method names of this front to com.qq.taf.jce.JceDisplayer.
package com.tencent.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

public class JceDisplayer extends com.qq.taf.jce.JceDisplayer {

	public JceDisplayer(StringBuilder sb, int level) {
		super(sb, level);
	}

	public JceDisplayer a(boolean b, String name) {
		display(b, name);
		return this;
	}

	public JceDisplayer a(byte b, String name) {
		display(b, name);
		return this;
	}

	public JceDisplayer a(short s, String name) {
		display(s, name);
		return this;
	}

	public JceDisplayer a(int i, String name) {
		display(i, name);
		return this;
	}

	public JceDisplayer a(long l, String name) {
		display(l, name);
		return this;
	}

	public JceDisplayer a(String s, String name) {
		display(s, name);
		return this;
	}

	public JceDisplayer a(byte[] bytes, String name) {
		display(bytes, name);
		return this;
	}

	public JceDisplayer a(Collection c, String name) {
		display(c, name);
		return this;
	}

	public JceDisplayer a(Map m, String name) {
		display(m, name);
		return this;
	}

	public JceDisplayer a(com.qq.taf.jce.JceStruct struct, String name) {
		display(struct, name);
		return this;
	}
}
