// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.qq.taf.jce.JceUtil), which no package registry serves. Written from the callers.
package com.qq.taf.jce;

import java.util.Arrays;

/** Field comparison for the equals methods of structs. */
public class JceUtil {

	/** Null-safe; byte arrays compare by content. */
	public static boolean equals(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == o2;
		}
		if (o1 instanceof byte[] && o2 instanceof byte[]) {
			return Arrays.equals((byte[]) o1, (byte[]) o2);
		}
		return o1.equals(o2);
	}

	public static boolean equals(boolean b1, boolean b2) {
		return b1 == b2;
	}

	public static boolean equals(byte b1, byte b2) {
		return b1 == b2;
	}

	public static boolean equals(short s1, short s2) {
		return s1 == s2;
	}

	public static boolean equals(int i1, int i2) {
		return i1 == i2;
	}

	public static boolean equals(long l1, long l2) {
		return l1 == l2;
	}
}
