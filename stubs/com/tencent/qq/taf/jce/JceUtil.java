// Replacement for outside code: stands in for the vendor's JCE serialization library under its
// second package name (com.tencent.qq.taf.jce.JceUtil), which no package registry serves. It adds
// the short method names of this front to com.qq.taf.jce.JceUtil, whose equals it inherits.
package com.tencent.qq.taf.jce;

public class JceUtil extends com.qq.taf.jce.JceUtil {

	public static boolean a(Object o1, Object o2) {
		return equals(o1, o2);
	}

	public static boolean a(boolean b1, boolean b2) {
		return equals(b1, b2);
	}

	public static boolean a(byte b1, byte b2) {
		return equals(b1, b2);
	}

	public static boolean a(short s1, short s2) {
		return equals(s1, s2);
	}

	public static boolean a(int i1, int i2) {
		return equals(i1, i2);
	}

	public static boolean a(long l1, long l2) {
		return equals(l1, l2);
	}
}
