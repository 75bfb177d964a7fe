package com.tencent.gqq2010.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file opened by FileSystemTool. Read errors end the data instead of throwing.
 */
public class QQInputStream {
	private final int handle;
	private final String path;
	private final long size;
	public InputStream stream;

	public QQInputStream(int handle) {
		this.handle = handle;
		this.path = FileSystemTool.getPath(handle);
		this.size = path == null ? 0 : new File(path).length();
		reset();
	}

	/** Starts again at the beginning of the file. */
	public void reset() {
		FileSystemTool2 f = FileSystemTool.get(handle);
		stream = f == null ? null : f.openDataInput();
	}

	public long getSize() {
		return size;
	}

	public long getLength() {
		return size;
	}

	public String getPath() {
		return path;
	}

	public int available() {
		try {
			return stream == null ? 0 : stream.available();
		} catch (IOException e) {
			return 0;
		}
	}

	public long skip(long n) {
		try {
			return stream == null ? 0 : stream.skip(n);
		} catch (IOException e) {
			return 0;
		}
	}

	/** Up to len bytes; fewer at the end of the file, none after it. */
	public byte[] read(int len) {
		byte[] buf = new byte[Math.max(0, len)];
		int got = 0;
		try {
			while (stream != null && got < buf.length) {
				int n = stream.read(buf, got, buf.length - got);
				if (n < 0) {
					break;
				}
				got += n;
			}
		} catch (IOException e) {
		}
		if (got == buf.length) {
			return buf;
		}
		byte[] out = new byte[got];
		System.arraycopy(buf, 0, out, 0, got);
		return out;
	}

	/** The rest of the file. */
	public byte[] readAll() {
		return read((int) Math.min(Integer.MAX_VALUE, Math.max(available(), size)));
	}

	public void close() {
		FileSystemTool.close(handle);
		stream = null;
	}

	public void release() {
		close();
	}
}
