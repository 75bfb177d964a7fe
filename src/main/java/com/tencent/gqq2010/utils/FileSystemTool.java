package com.tencent.gqq2010.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Opens files by name and hands out an int handle, which QQInputStream and QQOutputStream take.
 */
public class FileSystemTool {
	/** Open for reading. */
	public static final int MODE_READ = 1;
	/** Open for writing; the folder is made if missing. */
	public static final int MODE_WRITE = 4;

	private static final Hashtable files = new Hashtable();
	private static final Hashtable paths = new Hashtable();
	private static int nextHandle = 1;

	/**
	 * Opens dir + name in the given mode; with append set, writing keeps what the file holds.
	 * Returns the handle, or -1 when the file cannot be opened.
	 */
	public static synchronized int openFile(String name, String dir, int mode, boolean append) {
		String path = (dir == null ? "" : dir) + name;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			if (mode == MODE_WRITE) {
				File parent = new File(path).getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				out = new FileOutputStream(path, append);
			} else {
				in = new FileInputStream(path);
			}
		} catch (IOException e) {
			return -1;
		}
		int handle = nextHandle++;
		files.put(Integer.valueOf(handle), new FileSystemTool2(handle, path, in, out));
		paths.put(Integer.valueOf(handle), path);
		return handle;
	}

	static FileSystemTool2 get(int handle) {
		return (FileSystemTool2) files.get(Integer.valueOf(handle));
	}

	static String getPath(int handle) {
		return (String) paths.get(Integer.valueOf(handle));
	}

	/** Closes the file and forgets the handle. */
	static synchronized void close(int handle) {
		FileSystemTool2 f = get(handle);
		if (f != null) {
			f.close();
		}
		files.remove(Integer.valueOf(handle));
		paths.remove(Integer.valueOf(handle));
	}
}
