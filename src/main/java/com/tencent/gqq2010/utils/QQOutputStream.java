package com.tencent.gqq2010.utils;

import java.io.File;
import java.io.OutputStream;

/**
 * Writes a file opened by FileSystemTool.
 */
public class QQOutputStream {
	private final int handle;
	private final String path;
	public OutputStream stream;

	public QQOutputStream(int handle) {
		this.handle = handle;
		this.path = FileSystemTool.getPath(handle);
		FileSystemTool2 f = FileSystemTool.get(handle);
		stream = f == null ? null : f.openDataOutput(0);
	}

	public String getPath() {
		return path;
	}

	public void close() {
		FileSystemTool.close(handle);
		stream = null;
	}

	/** Closes and removes the file, for a transfer that did not finish. */
	public void closeAndDelete() {
		close();
		if (path != null) {
			new File(path).delete();
		}
	}
}
