// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.qq.taf.jce.JceStruct), which no package registry serves. Written from the callers.
package com.qq.taf.jce;

import java.io.Serializable;

/**
 * A record that writes its fields to a JceOutputStream under fixed tags and reads them back from
 * a JceInputStream. At the top level a struct is just its fields; nested inside another value it
 * is framed by STRUCT_BEGIN and STRUCT_END.
 */
public abstract class JceStruct implements Serializable, Cloneable {

	/** Field types, the low four bits of a field head; the high four bits hold the tag. */
	public static final byte INT1 = 0;
	public static final byte INT2 = 1;
	public static final byte INT4 = 2;
	public static final byte INT8 = 3;
	public static final byte STRING1 = 6;
	public static final byte STRING4 = 7;
	public static final byte MAP = 8;
	public static final byte LIST = 9;
	public static final byte STRUCT_BEGIN = 10;
	public static final byte STRUCT_END = 11;
	public static final byte ZERO = 12;
	public static final byte SIMPLE_LIST = 13;

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public abstract void display(StringBuilder sb, int level);

}
