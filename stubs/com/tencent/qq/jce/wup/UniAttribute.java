// Replacement for outside code: stands in for the vendor's WUP attribute container
// (com.tencent.qq.jce.wup.UniAttribute), which no package registry serves. Written from the
// callers; it encodes with the JCE codec of com.qq.taf.jce.
package com.tencent.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Named values: numbers, booleans, strings, byte arrays, lists, maps and structs. Each value is
 * kept encoded together with its type name ("int32", "string", "list<cannon.Photo>", a struct's
 * class name, ...), so b(name) gives back a value of the type that was put, without a hint from
 * the caller.
 */
public class UniAttribute {
	private HashMap<String, HashMap<String, byte[]>> values = new HashMap<String, HashMap<String, byte[]>>();
	protected String encodeName = "UTF-8";

	/** Charset for strings, e.g. "utf8". */
	public void a(String encodeName) {
		this.encodeName = encodeName;
	}

	/** Stores a value under the name; a null value removes the name. */
	public <T> void a(String name, T value) {
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		if (value == null) {
			this.values.remove(name);
			return;
		}
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(this.encodeName);
		os.write(value, 0);
		HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
		typed.put(typeName(value), os.toByteArray());
		this.values.put(name, typed);
	}

	/** The value stored under the name, or null if there is none. */
	public Object b(String name) {
		HashMap<String, byte[]> typed = this.values.get(name);
		if (typed == null || typed.isEmpty()) {
			return null;
		}
		Map.Entry<String, byte[]> entry = typed.entrySet().iterator().next();
		JceInputStream is = new JceInputStream(entry.getValue());
		is.setServerEncoding(this.encodeName);
		return is.read(prototype(entry.getKey()), 0, true);
	}

	/** Encodes all values. */
	public byte[] a() {
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding(this.encodeName);
		os.write(this.values, 0);
		return os.toByteArray();
	}

	/** Replaces all values with those encoded in the buffer. */
	public void a(byte[] buffer) {
		HashMap<String, byte[]> typedProto = new HashMap<String, byte[]>();
		typedProto.put("", new byte[0]);
		HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>();
		proto.put("", typedProto);
		JceInputStream is = new JceInputStream(buffer);
		is.setServerEncoding(this.encodeName);
		this.values = is.read(proto, 0, true);
	}

	private static String typeName(Object value) {
		if (value instanceof Boolean) {
			return "bool";
		} else if (value instanceof Byte) {
			return "char";
		} else if (value instanceof Short) {
			return "short";
		} else if (value instanceof Integer) {
			return "int32";
		} else if (value instanceof Long) {
			return "int64";
		} else if (value instanceof String) {
			return "string";
		} else if (value instanceof byte[]) {
			return "list<char>";
		} else if (value instanceof Collection) {
			Iterator it = ((Collection) value).iterator();
			return "list<" + (it.hasNext() ? typeName(it.next()) : "") + ">";
		} else if (value instanceof Map) {
			Iterator it = ((Map) value).entrySet().iterator();
			if (!it.hasNext()) {
				return "map<>";
			}
			Map.Entry e = (Map.Entry) it.next();
			return "map<" + typeName(e.getKey()) + "," + typeName(e.getValue()) + ">";
		} else if (value instanceof JceStruct) {
			return value.getClass().getName();
		}
		throw new IllegalArgumentException("cannot encode " + value.getClass().getName());
	}

	/** An object of the named type for the codec to read by; lists and maps hold one sample. */
	private static Object prototype(String type) {
		if (type.equals("bool")) {
			return Boolean.FALSE;
		} else if (type.equals("char")) {
			return Byte.valueOf((byte) 0);
		} else if (type.equals("short")) {
			return Short.valueOf((short) 0);
		} else if (type.equals("int32")) {
			return Integer.valueOf(0);
		} else if (type.equals("int64")) {
			return Long.valueOf(0L);
		} else if (type.equals("string")) {
			return "";
		} else if (type.equals("list<char>")) {
			return new byte[0];
		} else if (type.startsWith("list<")) {
			String inner = type.substring(5, type.length() - 1);
			List<Object> list = new ArrayList<Object>();
			if (inner.length() > 0) {
				list.add(prototype(inner));
			}
			return list;
		} else if (type.startsWith("map<")) {
			String inner = type.substring(4, type.length() - 1);
			Map<Object, Object> map = new HashMap<Object, Object>();
			if (inner.length() > 0) {
				int split = topLevelComma(inner);
				map.put(prototype(inner.substring(0, split)), prototype(inner.substring(split + 1)));
			}
			return map;
		}
		try {
			return Class.forName(type).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("unknown type " + type + ": " + e);
		}
	}

	private static int topLevelComma(String s) {
		int depth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				depth--;
			} else if (c == ',' && depth == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("bad map type " + s);
	}
}
