/*
 * Wraps a buffered file input stream; opened is set only when the file opens, and read, open and
 * close failures are logged rather than thrown.
 */
package com.tencent.qq.video;

import com.tencent.gqq2010.utils.QLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileReader {

	BufferedInputStream stream;
	Boolean opened;
	
	public FileReader() {
		stream = null;
		opened = false;
	}

	public void close() {
		if (opened) {
			try {
				stream.close();
			} catch (IOException e) {
			  QLog.d("FileReader",e.toString());
			}
		}
	}

	public void open(String fileName) {
		try {
		  FileInputStream s = new FileInputStream(fileName);
		  stream = new BufferedInputStream(s);
		} catch (FileNotFoundException e) {
		  QLog.d("FileReader",e.toString());
		  return;
		}
		opened = true;
	}

	/**
	 * Otherwise returns the count from read, which is -1 at end of file as well as on error.
	 */
	public int readData(byte[] data) {
		if (!opened) {
		  return -1;
		}
		try {
		  return stream.read(data);
		} catch (IOException e) {
		  QLog.d("FileReader",e.toString());
		  return -1;
		}
	}
	
}
