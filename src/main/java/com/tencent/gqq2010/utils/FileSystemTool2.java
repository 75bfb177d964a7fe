/*
 * Keeps a file path and optional raw file streams, and hands out Data streams over them.
 * openDataInput reopens the file from the path on each call, while openDataOutput wraps the
 * fileOut given to the constructor. close and delete shut the wrappers and the raw streams. The
 * index is only stored for getIndex to return.
 */
package com.tencent.gqq2010.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 封装指定文件的数据输入输出流<br>
 * 
 */
class FileSystemTool2 {
	private final int index ;
	FileInputStream fileIn;
	FileOutputStream fileOut;
	private final String path;
	private DataInputStream dataIn;
	private DataOutputStream dataOut;

	public FileSystemTool2(int index, String path,FileInputStream file_in,FileOutputStream file_out) {
		this.index = index;
		this.path = path;
		this.fileIn = file_in;
		this.fileOut = file_out;
	}
	
	public int getIndex(){
		return index;
	}
	
	/**
	 * Returns null when no output stream was supplied. Otherwise it flushes and drops any earlier
	 * wrapper, then returns a new DataOutputStream over the same fileOut.
	 */
	public DataOutputStream openDataOutput(long offset){
		try {
			if(fileOut == null) return null;
			if(dataOut != null){
				dataOut.flush();
				dataOut = null;
			}
			dataOut = (fileOut!=null)?new DataOutputStream(fileOut):null;
		}catch(Exception e){
			dataOut = null;
		}
		return dataOut;
	}

	public String getDirectory() {
		int delimiterPos = path.lastIndexOf('/');
		String dir = path.substring(0, delimiterPos + 1);
		dir = dir.substring("file:///".length(), dir.length());
		return dir;
	}
	
	/**
	 * Each call closes the previous fileIn and opens the path again, so reading starts from the
	 * beginning of the file; a missing file yields null.
	 */
	public DataInputStream openDataInput() {
			try{
				if(fileIn != null){
					try{
						fileIn.close();
					}catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				fileIn = new FileInputStream(path);
				dataIn = (fileIn!=null)?new DataInputStream(fileIn):null;
			}catch(FileNotFoundException e){
				dataIn = null;
			}
			return dataIn;
	}

	/**
	 * Each stream is closed in its own try, so one failure does not stop the rest; nulling fileOut
	 * makes later openDataOutput calls return null.
	 */
	public void close(){
		QLog.log("FileSystemTool close ......");
		if (dataIn != null) {
			try {
				dataIn.close();
			} catch (IOException e) {
				;
			}
			dataIn = null;
		}
		if (dataOut != null) {
			try {
				dataOut.close();
			} catch (IOException e) {
				;
			}
			dataOut = null;
		}
		if(fileIn!=null){
			try {
				fileIn.close();
			} catch (IOException e) {
				;
			}
			fileIn = null;
		}
		if(fileOut!=null){
			try {
				fileOut.close();
			} catch (IOException e) {
				;
			}
			fileOut = null;
		}
	}

	public void delete() {
		QLog.log("FileSystemTool delete ......");
		if (dataIn != null) {
			try {
				dataIn.close();
			} catch (IOException e) {
				;
			}
			dataIn = null;
		}
		if (dataOut != null) {
			try {
				dataOut.close();
			} catch (IOException e) {
				;
			}
			dataOut = null;
		}
		try{
			if(fileIn!=null){
				fileIn.close();
			}
		}catch(Exception e){
			
		}
		if(fileOut!=null){
			try {
				fileOut.close();
			} catch (IOException e) {
				;
			}
			fileOut = null;
		}
	}

}
