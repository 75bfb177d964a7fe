/*
 * Closes the resume download's input stream on its own thread, reading the stream field when run
 * starts and logging, not throwing, if the close fails.
 */
package com.tencent.httpeng;

import java.io.IOException;
import java.io.InputStream;

class StreamCloser implements Runnable {
	
	final HttpOpResumeFile file;
	StreamCloser(final HttpOpResumeFile file) { this.file = file; }
	
	//关闭数据流
	public void closeStream(InputStream in)
	{
		try
		{
			if(in != null)
			{
			    //关闭流
			    	in.close();
			}
		}
        catch (IOException e)
        {
        	file.logWarning("saveFile, in.close() failed, " + e.toString());
        }
	}
    
	@Override
	public void run() {
		closeStream(file.inputStream);
	}
}
