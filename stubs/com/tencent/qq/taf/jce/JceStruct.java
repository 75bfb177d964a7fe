// Replacement for outside code: stands in for the vendor's JCE serialization library under its
// second package name (com.tencent.qq.taf.jce.JceStruct), which no package registry serves. It
// runs on the codec of com.qq.taf.jce.
package com.tencent.qq.taf.jce;

/**
 * A struct of this front may override either name of each pair (writeTo or a(JceOutputStream),
 * readFrom or a(JceInputStream), display or a(StringBuilder, int)); each name calls the other, so
 * callers may use both. A subclass must override one of each pair.
 */
public abstract class JceStruct extends com.qq.taf.jce.JceStruct {

	public void writeTo(JceOutputStream os) {
		a(os);
	}

	public void a(JceOutputStream os) {
		writeTo(os);
	}

	public void readFrom(JceInputStream is) {
		a(is);
	}

	public void a(JceInputStream is) {
		readFrom(is);
	}

	@Override
	public void display(StringBuilder sb, int level) {
		a(sb, level);
	}

	public void a(StringBuilder sb, int level) {
		display(sb, level);
	}

	/** Entry from the shared codec when this struct is nested in another value. */
	@Override
	public final void writeTo(com.qq.taf.jce.JceOutputStream os) {
		writeTo(os instanceof JceOutputStream ? (JceOutputStream) os : new JceOutputStream(os));
	}

	@Override
	public final void readFrom(com.qq.taf.jce.JceInputStream is) {
		readFrom(is instanceof JceInputStream ? (JceInputStream) is : new JceInputStream(is));
	}
}
