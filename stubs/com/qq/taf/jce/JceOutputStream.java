// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.qq.taf.jce.JceOutputStream), which no package registry serves. Written from the callers.
package com.qq.taf.jce;

import com.tencent.qq.taf.jce.JceEncodeException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes tagged fields. Each field starts with a head: one byte holding the tag in the high four
 * bits and the type in the low four, or, for tags 15 to 255, 0xF0|type followed by the tag byte.
 * Integers take the fewest bytes that hold them (none for 0); multi-byte values are big-endian.
 */
public class JceOutputStream {
	private final ByteArrayOutputStream out;
	private String encoding = "UTF-8";

	public JceOutputStream() {
		this.out = new ByteArrayOutputStream(128);
	}

	/** A view on the same bytes as another stream, for the second front of this library. */
	protected JceOutputStream(JceOutputStream shared) {
		this.out = shared.out;
		this.encoding = shared.encoding;
	}

	/** Charset for strings, e.g. "utf8" or "GBK". */
	public void setServerEncoding(String charset) {
		this.encoding = "utf8".equalsIgnoreCase(charset) ? "UTF-8" : charset;
	}

	public byte[] toByteArray() {
		return this.out.toByteArray();
	}

	private void writeHead(int type, int tag) {
		if (tag < 0 || tag > 255) {
			throw new JceEncodeException("tag out of range: " + tag);
		}
		if (tag < 15) {
			this.out.write((tag << 4) | type);
		} else {
			this.out.write(0xF0 | type);
			this.out.write(tag);
		}
	}

	private void writeBytesBigEndian(long v, int count) {
		for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
			this.out.write((int) (v >>> shift) & 0xFF);
		}
	}

	public void write(boolean b, int tag) {
		write(b ? 1L : 0L, tag);
	}

	public void write(byte b, int tag) {
		write((long) b, tag);
	}

	public void write(short s, int tag) {
		write((long) s, tag);
	}

	public void write(int i, int tag) {
		write((long) i, tag);
	}

	public void write(long v, int tag) {
		if (v == 0) {
			writeHead(JceStruct.ZERO, tag);
		} else if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
			writeHead(JceStruct.INT1, tag);
			writeBytesBigEndian(v, 1);
		} else if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
			writeHead(JceStruct.INT2, tag);
			writeBytesBigEndian(v, 2);
		} else if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
			writeHead(JceStruct.INT4, tag);
			writeBytesBigEndian(v, 4);
		} else {
			writeHead(JceStruct.INT8, tag);
			writeBytesBigEndian(v, 8);
		}
	}

	public void write(String s, int tag) {
		if (s == null) {
			throw new JceEncodeException("null string at tag " + tag);
		}
		byte[] bytes;
		try {
			bytes = s.getBytes(this.encoding);
		} catch (UnsupportedEncodingException e) {
			throw new JceEncodeException(e.toString());
		}
		if (bytes.length <= 255) {
			writeHead(JceStruct.STRING1, tag);
			writeBytesBigEndian(bytes.length, 1);
		} else {
			writeHead(JceStruct.STRING4, tag);
			writeBytesBigEndian(bytes.length, 4);
		}
		this.out.write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int tag) {
		writeHead(JceStruct.SIMPLE_LIST, tag);
		write(bytes.length, 0);
		this.out.write(bytes, 0, bytes.length);
	}

	public void write(Collection c, int tag) {
		writeHead(JceStruct.LIST, tag);
		write(c.size(), 0);
		for (Iterator it = c.iterator(); it.hasNext();) {
			write(it.next(), 0);
		}
	}

	public void write(Map m, int tag) {
		writeHead(JceStruct.MAP, tag);
		write(m.size(), 0);
		for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			write(e.getKey(), 0);
			write(e.getValue(), 1);
		}
	}

	public void write(JceStruct struct, int tag) {
		writeHead(JceStruct.STRUCT_BEGIN, tag);
		struct.writeTo(this);
		writeHead(JceStruct.STRUCT_END, 0);
	}

	/** Writes a boxed number, boolean, string, byte array, collection, map or struct. */
	public void write(Object o, int tag) {
		if (o instanceof Byte) {
			write(((Byte) o).byteValue(), tag);
		} else if (o instanceof Boolean) {
			write(((Boolean) o).booleanValue(), tag);
		} else if (o instanceof Short) {
			write(((Short) o).shortValue(), tag);
		} else if (o instanceof Integer) {
			write(((Integer) o).intValue(), tag);
		} else if (o instanceof Long) {
			write(((Long) o).longValue(), tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof Collection) {
			write((Collection) o, tag);
		} else if (o instanceof Map) {
			write((Map) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else {
			throw new JceEncodeException("cannot write " + (o == null ? "null" : o.getClass().getName())
					+ " at tag " + tag);
		}
	}
}
