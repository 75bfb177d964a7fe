// Replacement for outside code: stands in for the vendor's JCE serialization library
// (com.qq.taf.jce.JceDisplayer), which no package registry serves. Written from the callers.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Appends a readable dump of struct fields, one "name: value" line each, indented by one tab per
 * nesting level. Nested structs, lists and maps are shown inside braces and brackets.
 */
public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	private void indent(String name) {
		for (int i = 0; i < this.level; i++) {
			this.sb.append('\t');
		}
		if (name != null) {
			this.sb.append(name).append(": ");
		}
	}

	private JceDisplayer line(String name, Object value) {
		indent(name);
		this.sb.append(value).append('\n');
		return this;
	}

	public JceDisplayer display(boolean b, String name) {
		return line(name, b ? "T" : "F");
	}

	public JceDisplayer display(byte b, String name) {
		return line(name, Byte.valueOf(b));
	}

	public JceDisplayer display(short s, String name) {
		return line(name, Short.valueOf(s));
	}

	public JceDisplayer display(int i, String name) {
		return line(name, Integer.valueOf(i));
	}

	public JceDisplayer display(long l, String name) {
		return line(name, Long.valueOf(l));
	}

	public JceDisplayer display(String s, String name) {
		return line(name, s);
	}

	public JceDisplayer display(byte[] bytes, String name) {
		if (bytes == null) {
			return line(name, null);
		}
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return line(name, bytes.length + ", " + hex);
	}

	public JceDisplayer display(Collection c, String name) {
		if (c == null) {
			return line(name, null);
		}
		line(name, c.size() + ", [");
		JceDisplayer inner = new JceDisplayer(this.sb, this.level + 1);
		for (Iterator it = c.iterator(); it.hasNext();) {
			inner.display(it.next(), null);
		}
		return line(null, "]");
	}

	public JceDisplayer display(Map m, String name) {
		if (m == null) {
			return line(name, null);
		}
		line(name, m.size() + ", {");
		JceDisplayer inner = new JceDisplayer(this.sb, this.level + 1);
		for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			inner.display(e.getKey(), null);
			inner.display(e.getValue(), null);
		}
		return line(null, "}");
	}

	public JceDisplayer display(JceStruct struct, String name) {
		if (struct == null) {
			return line(name, null);
		}
		line(name, "{");
		struct.display(this.sb, this.level + 1);
		return line(null, "}");
	}

	/** Shows a list or map element of any type the streams can carry. */
	public JceDisplayer display(Object o, String name) {
		if (o instanceof Boolean) {
			return display(((Boolean) o).booleanValue(), name);
		} else if (o instanceof byte[]) {
			return display((byte[]) o, name);
		} else if (o instanceof Collection) {
			return display((Collection) o, name);
		} else if (o instanceof Map) {
			return display((Map) o, name);
		} else if (o instanceof JceStruct) {
			return display((JceStruct) o, name);
		}
		return line(name, o);
	}
}
