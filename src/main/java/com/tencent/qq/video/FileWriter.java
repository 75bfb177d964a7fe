/*
 * Buffered file output to match FileReader: open creates or truncates the file and sets opened
 * only on success, writes before that are ignored, and errors are logged rather than thrown.
 */
package com.tencent.qq.video;

import com.tencent.gqq2010.utils.QLog;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter {

	BufferedOutputStream stream;
	boolean opened = false;
	
	/**
	 * Closing flushes the buffer, so written bytes may not reach the file until close is called.
	 */
	public void close() 
	{
	  if (opened) 
	  {
	    try
	    {
	      stream.close();
	    }catch (IOException e)
	    {
	      QLog.logError("FileWriter",e.toString());
	    }
	  }
	}
	
	public void open(String fileName)
	{
		FileOutputStream s;
	  try
	  {
	    s = new FileOutputStream(fileName);
	    stream = new BufferedOutputStream(s);
	  }catch (FileNotFoundException e)
	  {
	    QLog.logError("FileWriter",e.toString());
	    return;
	  }
	  opened = true;
	}

	public void writeData(byte[] data) 
	{
	  if (opened) {
	    try
	    {
	      stream.write(data);
	    } catch (IOException e) 
	    {
	      QLog.logError("FileWriter",e.toString());
	    }
	  }
	}
	
}
