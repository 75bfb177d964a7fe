package com.tencent.gqq2010.core.comm;

/**
 * Bytes received but not yet cut into packets.
 */
public class Buffer {
	private byte[] data = new byte[1024];
	private int size = 0;

	public synchronized void append(byte[] in, int len) {
		if (size + len > data.length) {
			byte[] grown = new byte[Math.max(data.length * 2, size + len)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		System.arraycopy(in, 0, data, size, len);
		size += len;
	}

	public synchronized int size() {
		return size;
	}

	/** The byte at index i of what is held. */
	public synchronized byte byteAt(int i) {
		return data[i];
	}

	/** Removes and returns the first len bytes. */
	public synchronized byte[] take(int len) {
		byte[] out = new byte[len];
		System.arraycopy(data, 0, out, 0, len);
		System.arraycopy(data, len, data, 0, size - len);
		size -= len;
		return out;
	}

	public synchronized void clear() {
		size = 0;
	}
}
