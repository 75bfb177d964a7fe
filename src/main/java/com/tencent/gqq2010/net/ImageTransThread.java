/*
 * Runs one picture transfer on its own thread: run picks an upload through a
 * GroupPicSendController when the model's type is 1, otherwise a download of the model's first
 * URL. A failed download retries through buildUrl, which moves the address from the service host
 * name to the first picture host and then to the second. The body is XOR-decoded and written into
 * the photo directory under the file key. Results go to the listener as progress, finish or state
 * codes, each under index and taskId. The finished flag, set in the finally of both paths, is what
 * the manager polls to drop the thread, and setCancelled plus interrupt stop the transfer without
 * a failure report.
 */
package com.tencent.gqq2010.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;

import com.tencent.gqq2010.core.im.GroupPicSendController;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.QQManager;
import com.tencent.gqq2010.utils.FileSystemTool;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.QQInputStream;
import com.tencent.log.UploadDataHandle;
import com.tencent.qq.ChatWindowsActivity$UpdataGroupPicStateListener;
import com.tencent.qq.UICore;
import com.tencent.qq.ui.GroupPicDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class ImageTransThread extends Thread{

	private GroupPicSendController sendController;
	private GroupPicDataModel dataModel;

	/**
	 * Read by ImageTransThreadManager to remove this thread from its queue; set in the finally of
	 * both transfer paths, including every nested retry.
	 */
	protected boolean finished;
	/**
	 * Set before the interrupt on a cancel, so the interrupt handlers skip their failure report.
	 */
	boolean cancelled;
	/**
	 * Checked under lock by the wait loop in sendPic; the upload path only ends when this turns
	 * true or the thread is interrupted.
	 */
	boolean sendDone;
	
	ChatWindowsActivity$UpdataGroupPicStateListener ImageTransListener;
	
	int index;
	Object lock = new Object();

	
	long taskId;
	/**
	 * Set once buildUrl switches to the second host; after that a failed request reports failure
	 * instead of retrying.
	 */
	private boolean backupHost;

	/**
	 * The picture download address and its backup: the system property gqq.picserver ("host,host",
	 * e.g. one on this machine), else the service's own two.
	 */
	private static String[] picHosts() {
		// Split on commas, so a property value needs at least two entries for buildUrl's switch to
		// the second host.
		return System.getProperty("gqq.picserver", "203.0.113.83,203.0.113.84").split(",");
	}
	
	/**
	 * A transfer of the picture in dataModel, reported to listener under the row index and the
	 * task id (the chat's).
	 */
	public ImageTransThread(GroupPicDataModel dataModel,
			ChatWindowsActivity$UpdataGroupPicStateListener listener, int index, long taskId) {
		this.dataModel = dataModel;
		this.ImageTransListener = listener;
		this.index = index;
		this.taskId = taskId;
	}

	public int getIndex() {
		return index;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public long getTaskId() {
		return taskId;
	}



	private void downloadUrl(String url)
	{
		// Directory and key are joined with no separator added, so getPhotoDir must already end
		// with one.
		String fileName = dataModel.getPhotoDir() + dataModel.getFileKey();
		
		String stat = Environment.getExternalStorageState();
		// Without mounted external storage nothing is fetched, and state 1 is reported instead of
		// the 0 used for transfer failures.
		if (!Environment.MEDIA_MOUNTED.equals(stat))
		{	
			ImageTransListener.updateState(index, 1,taskId);
			finished = true;
		}
		else
		{
		HttpURLConnection conn = null;
		int len;
		FileOutputStream fos = null;
		String encodedUrl=null;
		try {
			byte[] buf = new byte[1024];
			
			// Sleeping here makes an interrupt that arrived earlier throw before any connection is
			// opened.
			Thread.sleep(10);
			conn=openConnection(url);
			
			conn.setConnectTimeout(30000);
			// Redirects are followed by hand so that the Location target also passes through
			// buildUrl, which adds encodetype=1 and the host rewrite.
			conn.setInstanceFollowRedirects(false);
			if (conn != null) {
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				int re = conn.getResponseCode();
				if (302 == re) {
					encodedUrl = conn.getHeaderField("Location");
					conn.disconnect();

					// The nested call does its own reporting; this frame's finally still runs on
					// return.
					downloadUrl(buildUrl(encodedUrl));
					return;
				}
				if (HttpURLConnection.HTTP_OK == re)
				{
					// An unknown length (-1) is clamped to 0, so the progress totals never go
					// negative.
					int fileLength = conn.getContentLength();
					if (fileLength < 0)
						fileLength = 0;
					File file = new File(fileName);
					// Any older file under the same key is deleted, so the download never appends
					// to it.
					if (file.exists())
						file.delete();
					file.createNewFile();
					fos = new FileOutputStream(fileName);
					int j = 0;
					int i = 0;
					int decodeKey=0;
					int value=0;
					// the body is XOR-encoded: the key comes from byte 1 of the first chunk, whose first 4 bytes are skipped
					while ((len = conn.getInputStream().read(buf)) != -1)
					{
						Thread.sleep(10);
						if(j==0){
							// Bytes are signed in Java, so a key byte of -2 is lifted to 254; each
							// data byte is lifted the same way (-1 becomes 255) before the XOR,
							// and the cast back to byte keeps the low 8 bits, e.g. 255 ^ 254 = 1.
							decodeKey=buf[1];
							if(decodeKey<0){
								decodeKey=decodeKey+255+1;
							}
							// Only the first chunk starts at offset 4, which assumes the first
							// read returns at least 4 bytes.
							for(int k=4;k<len;k++){
								value=buf[k];
								if(value<0){
									value=255;
									value++;
									value=value+buf[k];
								}
								value=value^decodeKey;
								buf[k]=(byte)value;
							}
						}
						else{
							for(int k=0;k<len;k++){
								value=buf[k];
								if(value<0){
									value=255;
									value++;
									value=value+buf[k];
								}
								value=value^decodeKey;
								buf[k]=(byte)value;
							}
						}
						if(j==0){
							fos.write(buf,4,len-4);
						}
						else{
							fos.write(buf,0,len);
						}
						// j counts raw bytes read, including the 4 skipped header bytes, so it is
						// compared against Content-Length and not against the written file size.
						j += len;
						
						UploadDataHandle.recordFlow(true, true, len);
						// Progress goes out on the 1st, 4th, 7th… chunk only; the call after the
						// loop then reports the full length.
						if (i % 3 == 0){
							ImageTransListener.updateProgress(index,j,fileLength,taskId);
						}
						i++;
					}
					fos.close();
					ImageTransListener.updateProgress(index,fileLength,fileLength,taskId);
					// Success means exactly Content-Length bytes arrived; with the length clamped
					// to 0, only an empty body passes.
					if (j == fileLength) //下载成功
					{
						ImageTransListener.onDownloadFinished(index,taskId,null);
					}
					else //下载失败
					{
						ImageTransListener.updateState(index,0,taskId);
					}
				}
				else //请求失败
				{
					// Any answer other than 200 or 302 retries on the next host, unless the second
					// host is already in use.
					if (backupHost)
					{
						ImageTransListener.updateState(index,0,taskId);
					}
					else
					{
						conn.disconnect();
						String next = buildUrl(url);
						// buildUrl returns an equal string when no host rewrite applies and
						// encodetype is already present, which ends the retry chain.
						if (next.equals(url))
						{
							ImageTransListener.updateState(index,0,taskId);
						}
						else
						{
							downloadUrl(next);
						}
					}
				}
			}
			else
			{
				ImageTransListener.updateState(index,0,taskId);
			}
		}catch (IOException ex)
		{
			QLog.log("e = " + ex.toString());
			if (backupHost)
				ImageTransListener.updateState(index,0,taskId);
			else
			{
				conn.disconnect();
				String next = buildUrl(url);
				// For I/O errors, a rewritten URL containing the group-site host name also stops
				// the retries.
				if (next.equals(url) || next.contains("group-site.example"))
				{
					ImageTransListener.updateState(index,0,taskId);
				}
				else
				{
					downloadUrl(next);
				}
			}
		} catch (InterruptedException e) {
			QLog.log("e = " + e.toString());
			// A cancel sets cancelled before interrupting, so only interrupts not caused by a
			// cancel report failure.
			if (!cancelled)
			{
				ImageTransListener.updateState(index,0,taskId);
			}
		}
		finally
		{
			finished = true;
			if (null != conn)
			{
				conn.disconnect();
			}
			if (null != fos)
			{
				try {
					fos.close();
				} catch (IOException ex) {
					QLog.log("e = " + ex.toString());
				}
			}

			// The listener is dropped, so this thread holds no reference to it once the transfer
			// has ended.
			ImageTransListener=null;
		} 
		}
	}

	/**
	 * Applies one rewrite step: service host name to the first picture host, or first host to the
	 * second (marking backupHost); GIF URLs are cut at "size=", and "&encodetype=1" is added once.
	 * Example: "x.gif?a=1&size=2" becomes "x.gif?a=1&" and then "x.gif?a=1&&encodetype=1". A URL
	 * already on the second host comes back unchanged.
	 */
	private String buildUrl(String url)
	{
		String[] PIC_HOSTS = picHosts();
		if (url.contains("pic-download.example"))
		{
			url = url.replace("pic-download.example", PIC_HOSTS[0]);
		}
		else if (url.contains(PIC_HOSTS[0]))
		{
			url = url.replace(PIC_HOSTS[0], PIC_HOSTS[1]);
			backupHost = true;
		}

		if (url.contains(".gif") && url.indexOf("size=") >= 0)
		{
			url = (String)url.subSequence(0, url.indexOf("size="));
		}

		if (!url.contains("&encodetype=1"))
		{
			url += "&encodetype=1";
		}

		return url;
	}

	private HttpURLConnection openConnection(String url) throws IOException
	{
		NetworkInfo info = ((ConnectivityManager)UICore.getInstance().getContext().getSystemService("connectivity")).getActiveNetworkInfo();
		// A missing active network gives type 0, the same value as
		// ConnectivityManager.TYPE_MOBILE, so that case also takes the proxy branch.
		int netType = info == null ? 0 : info.getType();
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		HttpURLConnection conn;
		// the system proxy is only used on a mobile connection
		if (proxyHost != null && proxyPort != -1 && netType == 0)
		{
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			conn = (HttpURLConnection)new URL(url).openConnection(proxy);
		}
		else
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
		}
		return conn;
	}

	@Override
	public void run() {
		// Any type other than 1 downloads, so getUrls must then hold at least one element.
		if (dataModel.getType() == 1)
			sendPic();
		else
			downloadUrl((String) dataModel.getUrls().firstElement());
	}
	
	private void sendPic()
	{
		sendController = new GroupPicSendController();
		sendController.setCommunicator(QQManager.communicator);
		sendController.setListener(new SendProgressListener(this));
	
		String dir = dataModel.getPhotoDir();
		String name = dataModel.getFileKey();
		long uin = dataModel.getUin();
		
		QQInputStream stream = new QQInputStream(FileSystemTool.openFile(name, dir, 1, false));
		
		long size = stream.getLength();
		int isGif = 0;
		// Only a lowercase ".gif" suffix sets the GIF flag passed to upload.
		if (name.endsWith(".gif"))
			isGif = 1;
		
		try{
		Thread.sleep(10);
		sendController.upload(uin, QQ.getUin(), size, stream, isGif);
		
		// wait until the upload is reported done
		while (true)
		{
				synchronized (lock) {
				// Waits in 20-second slices; each wake-up, whether from a notify or a timeout,
				// rechecks sendDone, so a missed notify only delays the exit.
				lock.wait(20000);
				if (sendDone)
				{
					break;
				}
			}
		}
		}catch (InterruptedException e)
		{
			e.printStackTrace();
			// An interrupt, such as the one from cancelTask, marks the controller aborted and
			// reports failure only if no cancel was requested.
			sendController.aborted =true;
			if (!cancelled)
			{
				ImageTransListener.updateState(index,0,taskId);
			}
		}
		finally{
			finished = true;
			// The file stream is released whether the upload completed or was interrupted.
			if(stream !=null){
				stream.release();
			}
		}
	}
}
