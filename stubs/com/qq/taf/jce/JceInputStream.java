// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.qq.taf.jce.JceInputStream), which no package registry serves. Written from the callers.
package com.qq.taf.jce;

import com.tencent.qq.taf.jce.JceDecodeException;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the fields JceOutputStream writes. Fields must be read in ascending tag order, as they
 * are written. Fields with tags the reader does not ask for are skipped; a missing required field
 * throws JceDecodeException, a missing optional one gives the passed value back (null for the
 * object reads).
 */
public class JceInputStream {
	private final ByteBuffer bs;
	private String encoding = "UTF-8";

	public JceInputStream(byte[] data) {
		this.bs = ByteBuffer.wrap(data);
	}

	/** A view on the same bytes and position as another stream, for the second front. */
	protected JceInputStream(JceInputStream shared) {
		this.bs = shared.bs;
		this.encoding = shared.encoding;
	}

	/** Charset for strings, e.g. "utf8" or "GBK". */
	public void setServerEncoding(String charset) {
		this.encoding = "utf8".equalsIgnoreCase(charset) ? "UTF-8" : charset;
	}

	/** Head at the current position without consuming it: length << 16 | tag << 8 | type; -1 at the end. */
	private int peekHead() {
		if (!this.bs.hasRemaining()) {
			return -1;
		}
		int pos = this.bs.position();
		int b = this.bs.get(pos) & 0xFF;
		int tag = b >> 4;
		int length = 1;
		if (tag == 15) {
			if (this.bs.remaining() < 2) {
				throw new JceDecodeException("truncated head");
			}
			tag = this.bs.get(pos + 1) & 0xFF;
			length = 2;
		}
		return (length << 16) | (tag << 8) | (b & 0x0F);
	}

	/**
	 * Consumes fields up to the one with this tag and returns its type, its head consumed. Stops
	 * without consuming at a higher tag, a struct end or the end of the data, and then returns -1
	 * (or throws if the field is required).
	 */
	private int seekTag(int tag, boolean isRequire) {
		for (int head = peekHead(); head >= 0; head = peekHead()) {
			int type = head & 0xFF;
			int headTag = (head >> 8) & 0xFF;
			if (type == JceStruct.STRUCT_END || headTag > tag) {
				break;
			}
			this.bs.position(this.bs.position() + (head >>> 16));
			if (headTag == tag) {
				return type;
			}
			skipField(type);
		}
		if (isRequire) {
			throw new JceDecodeException("require field not exist, tag: " + tag);
		}
		return -1;
	}

	private void skip(int count) {
		if (count < 0 || count > this.bs.remaining()) {
			throw new JceDecodeException("length " + count + " beyond the data");
		}
		this.bs.position(this.bs.position() + count);
	}

	private int readLength() {
		int n = (int) integerBody(seekTag(0, true), JceStruct.INT4, 0);
		if (n < 0 || n > this.bs.remaining()) {
			throw new JceDecodeException("bad length " + n);
		}
		return n;
	}

	private void skipField(int type) {
		try {
			switch (type) {
			case JceStruct.ZERO:
			case JceStruct.STRUCT_END:
				break;
			case JceStruct.INT1:
				skip(1);
				break;
			case JceStruct.INT2:
				skip(2);
				break;
			case JceStruct.INT4:
				skip(4);
				break;
			case JceStruct.INT8:
				skip(8);
				break;
			case JceStruct.STRING1:
				skip(this.bs.get() & 0xFF);
				break;
			case JceStruct.STRING4:
				skip(this.bs.getInt());
				break;
			case JceStruct.SIMPLE_LIST:
				skip(readLength());
				break;
			case JceStruct.LIST:
			case JceStruct.MAP:
				for (int n = readLength() * (type == JceStruct.MAP ? 2 : 1); n > 0; n--) {
					skipNextField();
				}
				break;
			case JceStruct.STRUCT_BEGIN:
				skipToStructEnd();
				break;
			default:
				throw new JceDecodeException("unknown type " + type);
			}
		} catch (BufferUnderflowException e) {
			throw new JceDecodeException("truncated data");
		}
	}

	private void skipNextField() {
		int head = peekHead();
		if (head < 0) {
			throw new JceDecodeException("truncated data");
		}
		this.bs.position(this.bs.position() + (head >>> 16));
		skipField(head & 0xFF);
	}

	/** Skips what is left of a nested struct, its end marker included. */
	private void skipToStructEnd() {
		for (;;) {
			int head = peekHead();
			if (head < 0) {
				throw new JceDecodeException("struct end missing");
			}
			this.bs.position(this.bs.position() + (head >>> 16));
			if ((head & 0xFF) == JceStruct.STRUCT_END) {
				return;
			}
			skipField(head & 0xFF);
		}
	}

	/** An integer of a type no wider than widest (INT1 < INT2 < INT4 < INT8). */
	private long integerBody(int type, int widest, int tag) {
		try {
			if (type == JceStruct.ZERO) {
				return 0;
			}
			if (type <= widest) {
				switch (type) {
				case JceStruct.INT1:
					return this.bs.get();
				case JceStruct.INT2:
					return this.bs.getShort();
				case JceStruct.INT4:
					return this.bs.getInt();
				case JceStruct.INT8:
					return this.bs.getLong();
				}
			}
		} catch (BufferUnderflowException e) {
			throw new JceDecodeException("truncated data at tag " + tag);
		}
		throw new JceDecodeException("type mismatch at tag " + tag + ": " + type);
	}

	public boolean read(boolean b, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? b : integerBody(type, JceStruct.INT1, tag) != 0;
	}

	public byte read(byte b, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? b : (byte) integerBody(type, JceStruct.INT1, tag);
	}

	public short read(short s, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? s : (short) integerBody(type, JceStruct.INT2, tag);
	}

	public int read(int i, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? i : (int) integerBody(type, JceStruct.INT4, tag);
	}

	public long read(long l, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? l : integerBody(type, JceStruct.INT8, tag);
	}

	public String readString(int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? null : stringBody(type, tag);
	}

	private String stringBody(int type, int tag) {
		int length;
		try {
			if (type == JceStruct.STRING1) {
				length = this.bs.get() & 0xFF;
			} else if (type == JceStruct.STRING4) {
				length = this.bs.getInt();
			} else {
				throw new JceDecodeException("type mismatch at tag " + tag + ": " + type);
			}
		} catch (BufferUnderflowException e) {
			throw new JceDecodeException("truncated data at tag " + tag);
		}
		int start = this.bs.position();
		skip(length);
		try {
			return new String(this.bs.array(), this.bs.arrayOffset() + start, length, this.encoding);
		} catch (UnsupportedEncodingException e) {
			throw new JceDecodeException(e.toString());
		}
	}

	/**
	 * Reads a value shaped like the prototype: a boxed number or boolean, a string, a byte array,
	 * a collection whose first element shows the element type, a map whose first entry shows the
	 * key and value types, or a struct. The result is a new object; the prototype is not changed.
	 */
	@SuppressWarnings("unchecked")
	public <T> T read(T proto, int tag, boolean isRequire) {
		int type = seekTag(tag, isRequire);
		return type < 0 ? null : (T) valueBody(proto, type, tag);
	}

	private Object valueBody(Object proto, int type, int tag) {
		if (proto instanceof Boolean) {
			return Boolean.valueOf(integerBody(type, JceStruct.INT1, tag) != 0);
		} else if (proto instanceof Byte) {
			return Byte.valueOf((byte) integerBody(type, JceStruct.INT1, tag));
		} else if (proto instanceof Short) {
			return Short.valueOf((short) integerBody(type, JceStruct.INT2, tag));
		} else if (proto instanceof Integer) {
			return Integer.valueOf((int) integerBody(type, JceStruct.INT4, tag));
		} else if (proto instanceof Long) {
			return Long.valueOf(integerBody(type, JceStruct.INT8, tag));
		} else if (proto instanceof String) {
			return stringBody(type, tag);
		} else if (proto instanceof byte[]) {
			expect(type, JceStruct.SIMPLE_LIST, tag);
			byte[] bytes = new byte[readLength()];
			this.bs.get(bytes);
			return bytes;
		} else if (proto instanceof Collection) {
			expect(type, JceStruct.LIST, tag);
			int n = readLength();
			Collection list = (Collection) newInstance(proto);
			Iterator it = ((Collection) proto).iterator();
			Object elementProto = it.hasNext() ? it.next() : null;
			for (int i = 0; i < n; i++) {
				list.add(valueBody(elementProto, seekTag(0, true), 0));
			}
			return list;
		} else if (proto instanceof Map) {
			expect(type, JceStruct.MAP, tag);
			int n = readLength();
			Map map = (Map) newInstance(proto);
			Iterator it = ((Map) proto).entrySet().iterator();
			Map.Entry entryProto = it.hasNext() ? (Map.Entry) it.next() : null;
			for (int i = 0; i < n; i++) {
				Object key = valueBody(entryProto == null ? null : entryProto.getKey(), seekTag(0, true), 0);
				Object value = valueBody(entryProto == null ? null : entryProto.getValue(), seekTag(1, true), 1);
				map.put(key, value);
			}
			return map;
		} else if (proto instanceof JceStruct) {
			expect(type, JceStruct.STRUCT_BEGIN, tag);
			JceStruct struct = (JceStruct) newInstance(proto);
			struct.readFrom(this);
			skipToStructEnd();
			return struct;
		}
		throw new JceDecodeException("cannot read tag " + tag + " as "
				+ (proto == null ? "an unknown element type" : proto.getClass().getName()));
	}

	private static void expect(int type, int wanted, int tag) {
		if (type != wanted) {
			throw new JceDecodeException("type mismatch at tag " + tag + ": " + type);
		}
	}

	private static Object newInstance(Object proto) {
		try {
			return proto.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
		}
	}
}
