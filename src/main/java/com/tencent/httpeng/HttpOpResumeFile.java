/*
 * Downloads one URL into the system temp directory with HTTP range resume: if a file named after
 * the URL's last path segment exists, the request asks only for bytes past its current length.
 * setUri must set the request target before resumeDownload runs. resumeDownload sends the GET, and
 * for a 200 or 206 reply hands the body to addHttpBody and saveFile, which copy it in reads of up
 * to 4 KB through writeToTmpFile, appending to the file. The stream and file fields hold the
 * current download's state and are cleared in resumeDownload's finally block, so calls on one
 * instance must not overlap.
 */
package com.tencent.httpeng;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

//断点续传下载
public class HttpOpResumeFile extends HttpCallbackBase {
	
	//存在的文件长度
	private int existingLength = 0;
	//文件名
	private String tmpFileName;
	//本地文件输出流
	private FileOutputStream outputStream;
	//下载数据流
	InputStream inputStream;
	//本地临时文件
	private File tmpFile;
	//文件序号
	private int tmpIndex;
	//任务目录
	private String saveDir = System.getProperty("java.io.tmpdir") + File.separator;
	
	//构造HttpGet对象
	private HttpGet httpGet = new HttpGet();
	
	protected HttpOpResumeFile()
	{
		super(null);
	}

	//输出数据流到本地文件
	private void writeToTmpFile(byte[] buffer, int datasize) throws IOException
	{
		// The File is resolved once and cached in tmpFile until resumeDownload's finally block
		// clears it, so later chunks reuse the same path and stream.
		if(tmpFile == null)
		{
			// The fallback name is df<index>.tmp, e.g. df0.tmp then df1.tmp; saveFile sets
			// tmpFileName to its path before every call, so its calls never reach this branch.
			if(tmpFileName == null)
			{
				tmpFileName = saveDir + "df" + String.valueOf(tmpIndex) + ".tmp";
		        tmpIndex ++;
			}
			tmpFile = new File(tmpFileName);
	        // An existing file is left as is until a write opens an appending stream below, which
	        // lets a 206 body continue after the bytes already saved.
	        if (!tmpFile.exists()) {
	            tmpFile.getParentFile().mkdirs();
	            tmpFile.createNewFile();
	            outputStream = new FileOutputStream(tmpFile, true);
	        }
		}
        // A read of -1 at end of stream still creates the file above but writes nothing.
        if(datasize > 0)
        {
        	if(outputStream == null)
        	{
        		outputStream = new FileOutputStream(tmpFile, true);
        	}
        	outputStream.write(buffer, 0, datasize);
        }
	}
	
	//保存文件
	private boolean saveFile(Bundle resp, HttpEntity entity, String filePath)
	{
		boolean result = true;
		// For a 206 reply this is the remaining byte count, not the full size. An unknown length
		// (-1) reads until the stream ends.
		int total_len = (int)entity.getContentLength();
		// This is the same path the writes go to, so its length counts the bytes saved before this
		// response plus those written so far.
		File localFile = new File(filePath);
		//已存在的文件长度
		int localFileSize = (int)localFile.length();
		// With 1000 bytes on disk and a 206 length of 5000, progress reports a total of 1000 +
		// 5000 = 6000.
		existingLength = localFileSize;
		logWarning("saveFile, total_len = " + String.valueOf(total_len) + " localFileSize = " + String.valueOf(localFile.length()) );
        try {
            //获得下载的文件流
            inputStream = entity.getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            logWarning("saveFile, IllegalStateException : " + e.toString());
            //保存错误信息
            resp.putString("errorMsg", e.getMessage());
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            logWarning("saveFile, IOException : " + e.toString());
            //保存错误信息
            resp.putString("errorMsg", e.getMessage());
            result = false;
        }
        if(inputStream != null )
        {
	        int cur_len = 0;
	        byte[] buffer = new byte[4096];
            try
            {
		        for (;;)
		        {
		            // With length -1 only the end of the stream or a stop ends the loop.
		            if(op.isFinished() || (total_len >= 0 && cur_len >= total_len))
		            {
		            	//已停止或下载接收完毕
		            	break;
		            }
		            // Each read is capped at the bytes still owed: with 5000 owed and 4900
		            // received, only 100 are requested.
		            int remainLen = total_len < 0 ? buffer.length : total_len - cur_len;
		            int datasize;

	            	// The two branches differ only in the read size; each points tmpFileName at
	            	// filePath so writeToTmpFile writes to the download path.
	            	if( remainLen >  buffer.length)
	            	{
	            		datasize = inputStream.read(buffer, 0, buffer.length);
				        tmpFileName = filePath;
			            writeToTmpFile(buffer, datasize);
			            cur_len += datasize;
	            	}
	            	else
	            	{
	            		datasize = inputStream.read(buffer, 0, remainLen);
				        tmpFileName = filePath;
			            writeToTmpFile(buffer, datasize);
			            cur_len += datasize;
	            	}
		            // The -1 has already been added to cur_len; with unknown length it is taken
		            // back, while with a known length an early end fails the save.
		            if(datasize == -1)
		            {
		            	if(total_len < 0)
		            	{
		            		//长度未知, 数据流已结束
		            		cur_len -= datasize;
		            		break;
		            	}
		            	logWarning("saveFile, socket error, cur_len == -1");
		            	result = false;
		            	break;
		            }
		            // The received count is the on-disk file size, which FileOutputStream writes
		            // update directly.
		            notifyProgress(existingLength + total_len, (int)localFile.length());

		        }
            }
            catch (ClientProtocolException e) {
            	// Each failure stores its message under errorMsg and leaves the partial file on
            	// disk.
            	logWarning("saveFile, ClientProtocolException : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            catch (SocketException e) {
            	logWarning("saveFile, SocketException : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            catch (SocketTimeoutException e) {
            	logWarning("saveFile, SocketTimeoutException : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            catch (IOException e)
            {
            	logWarning("saveFile, IOException : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            catch (Exception e)
            {
            	logWarning("saveFile, Exception : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            catch (Throwable e)
            {
            	logWarning("saveFile, Throwable : " + e.toString());
                resp.putString("errorMsg", e.getMessage());
                result = false;
            }
            //已停止或未接收完毕
        	if(op.isFinished() || cur_len < total_len)
        	{
		        //关闭流
	            if(outputStream != null)
	            {
	            	// With unknown length, cur_len < -1 never holds, so only a stop closes the
	            	// stream here.
	            	try{ outputStream.close();}
	            	catch(IOException e){
	                	logWarning("saveFile, " + e.getMessage());
	            	}
	            	outputStream = null;
	            }
		        if(localFile.exists())
		        {
		        	//本地临时文件已经存在了
			        resp.putInt("tmpFileSize", (int)localFile.length());
		        }
        	}
            // A StreamCloser thread closes the inputStream field, so this method does not wait for
            // the close.
            new Thread(new StreamCloser(this)).start();
            // This last report uses only this response's counts, without existingLength.
            notifyProgress(total_len, cur_len);
        }
        else
        {
        	result = false;
        }
		return result;
	}
		
	/**
	 * On success tfname is overwritten with the tmpFileName field set by saveFile's read loop,
	 * replacing the value resumeDownload stored; on failure it becomes null.
	 */
	private boolean addHttpBody(Bundle resp, HttpResponse response, String tmpFileName)
	{
		boolean result = false;
		if(saveFile(resp, response.getEntity(), tmpFileName))
		{
			resp.putString("tfname", this.tmpFileName);
	        result = true;
		}
		else
		{
			logWarning("addHttpBody, save data file failed !");
			resp.putString("tfname", null);
		}
		return result;
	}
	
    //从URL中取出文件名
    private String getFileNameFromUrl(String url){  
        
    	String result = "";
       //通过 ?分割 url  
       if(url.indexOf("?")>0){  
            result = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
       } else {  
           result = url.substring(url.lastIndexOf("/") + 1);
       }  

       return result;
    }
	   
    //设置URI
	public boolean setUri(String uri)
	{
		// On a malformed string it returns false and keeps the previous target.
		URI uriObj = null;
		try
		{
			uriObj = new URI(uri);
		}
		catch(URISyntaxException e)
		{
			e.printStackTrace();
			logWarning("setUri failed, " + e.toString());
			return false;
		}
		boolean result = false;
		if(httpGet != null)
		{
			httpGet.setURI(uriObj);
			result = true;
		}
		return result;
	}
    
	//断点下载
	public void resumeDownload(String url)
	{
		// One Bundle collects status, headers, file name and errors, and the finally block passes
		// it to notifyComplete however the method ends.
		Bundle resp = new Bundle();
		//标记已连接服务器
		markConnected(resp);
		
		//创建HTTP-CLIENT
		HttpClient http_client = null;
		HttpResponse http_resp = null;
		
		String tmpFile = "";
		
		File saveFile = null;
		try {

			//创建HTTP-CLIENT
			http_client = createClient();
			
			// An empty URL skips the local file lookup, so no Range header is added and saveFile
			// stays null.
			if (url == null || url.trim().equals("")) {
				
			}else{
				tmpFile = saveDir + getFileNameFromUrl(url);
				saveFile = new File(tmpFile);
				
				// With 1000 bytes saved the header is "bytes=1000-", asking for everything from
				// offset 1000.
				if (saveFile.exists())//文件存在了
				{
					//设置断点续传
					httpGet.setHeader("Range", "bytes="+ String.valueOf(saveFile.length()) +"-");  
				}
			}
			
	        //查着暂停状态
	        if(op.isFinished()){
	        	// A stop before sending skips the request and reports the saved size under
	        	// tmpFileSize.
	        	markFinished(resp);
	        	if(saveFile != null && saveFile.exists())
	        	{
	        		//本地临时文件已经存在了
	        		resp.putInt("tmpFileSize", (int)saveFile.length());
	        	}
	            return;
	        }
			
			if (httpGet.getURI() == null)
			{
				logWarning("doResume, http_get.getURI() == null !");
				markFailed(resp);
		        //回调服务
				return;
			}

			//重复请求之前先设为false.
			setRedirecting(false);
	        //发送
			http_resp = http_client.execute(httpGet);
	        //查着暂停状态
	        if(op.isFinished()){
	        	// A stop during the request leaves the reply body unread.
	        	markFinished(resp);
	        	if(saveFile != null && saveFile.exists())
	        	{
	        		//本地临时文件已经存在了
	        		resp.putInt("tmpFileSize", (int)saveFile.length());
	        	}
	            //回调服务
	        } else {
	        	int status = http_resp.getStatusLine().getStatusCode();
	        	//保存HTTP状态
	            resp.putInt("status", status);
	            resp.putString("tfname", tmpFile);
		        // 200 and 206 are both accepted: a 206 body is appended to the local file, a 200
		        // body replaces it.
		        if (status == 200 || status == 206 )
		        {
		        	//复制HTTP包头
		        	copyHeaders(resp, http_resp);

					if(status == 200 && saveFile != null && saveFile.exists())
					{
						// A 200 reply carries the whole body, so the partial file is dropped first.
						saveFile.delete();
					}
					// saveFile appends to whatever is on disk, so the delete above is what makes a
					// 200 body start a new file.
					if(addHttpBody(resp, http_resp, tmpFile))
					{
						//标记已接收数据
						markStarted(resp);
					}
		        }
		        else if(status == 302)//重定向
		        {
		        	//复制HTTP包头
		        	copyHeaders(resp, http_resp);
		        }
		        else
				{
		        	//停止请求
		        	httpGet.abort();
		        	//服务器返回错误状态
		        	logWarning("doResumeFile, http_resp status = " + String.valueOf(status) + " ! ");
		            resp.putString("tfname", tmpFile);

		            if(saveFile != null )
		            {
			            if(saveFile.exists())
			            {
				            resp.putInt("fileSize", (int)saveFile.length());
			            }
		            }
		            //保存错误信息
		            resp.putString("errorMsg", "getResumeFile_Server_Error!");
		        	
				}
	        }
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
	    	logWarning("doResumeFile, ClientProtocolException : " + e.toString());
            resp.putString("errorMsg", e.getMessage());
		} catch (SocketException e) {
			e.printStackTrace();
	    	logWarning("doResumeFile, SocketException : " + e.toString());
            resp.putString("errorMsg", e.getMessage());
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
	    	logWarning("doResumeFile, SocketTimeoutException : " + e.toString());
            resp.putString("errorMsg", e.getMessage());
			// A timeout also marks the Bundle as receiving; the other exceptions only record
			// errorMsg.
			markReceiving(resp);
		} catch (IOException e) {
	    	logWarning("doResumeFile, IOException : " + e.toString());
            resp.putString("errorMsg", e.getMessage());
	    }catch (Throwable e)
	    {
	    	logWarning("doResumeFile, Throwable : " + e.toString());
            resp.putString("errorMsg", e.getMessage());
	    }
		finally{
			if (http_client != null)
			{
				http_client.getConnectionManager().shutdown();
			}
			try{
                // Clearing the stream and cached File makes the next resumeDownload resolve its
                // path and open a new stream.
                if(outputStream != null)
                {
                	outputStream.close();
                	outputStream = null;
                }
                if(this.tmpFile != null)
                {
                	this.tmpFile = null;
                }
	    	}catch(IOException e){
            	logWarning("doResumeFile, " + e.getMessage());
	    	}
	    	
            //回调服务
            notifyComplete(resp);

            System.gc();
		}

	}
}
