/*
 * Downloads one HTTP resource to a local file while feeding a QqProgressDialog. openConnection3
 * picks a direct or a proxied connection, and downloadToFile streams the body in chunks of up to
 * 1024 bytes. As bytes arrive it pushes progress, text and a UI message to the dialog. The static
 * QqProgressDialog.downloadCancelled flag is read to stop the loop and is set when an I/O error
 * occurs.
 */
package com.tencent.qq;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.tencent.qq.widget.QqProgressDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class DlHttpCmd {

	public HttpURLConnection connection = null;

	/**
	 * Stays 400 until a response code is read, so a caller sees 400 when the request never got
	 * that far.
	 */
	public int responseCode = 400;
	
	public String statusMessage = null;

	public DataInputStream inputStream = null;
	
	public String errorMessage = null;
	
	private QqProgressDialog progressDialog = null;
	
	/**
	 * Connect timeout in milliseconds, i.e. 15 seconds.
	 */
	private int connectTimeout = 15000;
	
	/**
	 * Content length in whole kilobytes, rounded down. It is left unchanged when the server
	 * reports no length.
	 */
	public int totalSize = 0;
	
	public DlHttpCmd(QqProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	
	@SuppressWarnings("deprecation")
	private HttpURLConnection openConnection3(String urlString) throws IOException {
        UICore rootUICore = UICore.getInstance();
        final ConnectivityManager connectivityManager = (ConnectivityManager) rootUICore.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // With no active network the type stays 0, so the proxy rule below treats that case like a
        // type-0 network.
        int netType = 0;
        if (ni != null) {
            netType = ni.getType();
        }

        String hostName = Proxy.getDefaultHost();
        int hostPort = Proxy.getDefaultPort();
        HttpURLConnection httpURLConnection = null;
        // 移动网络下走系统代理
        if (hostName != null && hostPort != -1 && netType == 0) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(hostName, hostPort));

            httpURLConnection = (HttpURLConnection) new URL(urlString)
                    .openConnection(proxy);
        } else {
            httpURLConnection = (HttpURLConnection) new URL(urlString)
                    .openConnection();
        }
        
        return httpURLConnection;		
	}

    /**
     * Saves to the path held in ThemeSettingActivity.skinName.
     */
    public void download(String urlString) {
        downloadToFile(urlString, ThemeSettingActivity.skinName);
    }
    
    public void downloadToFile(String urlString, String fileName) {

        try {
            connection = openConnection3(urlString);
            connection.setConnectTimeout(connectTimeout);
            if (connection == null) {
                return;
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                int contentLength = connection.getContentLength();
                if (contentLength > 0) {
                    // For example, 5000 bytes gives 5000 / 1024 = 4, shown as "4K".
                    totalSize = contentLength / 1024;
                }
                String strLeth = totalSize + "K";
                
                progressDialog.postProgress(totalSize);
                
                File skinFileTemp = new File(fileName);
                // Any earlier file at this path is removed so the download starts from an empty
                // file.
                if (skinFileTemp.exists()) {
                    skinFileTemp.delete();
                }
                skinFileTemp.createNewFile();
                FileOutputStream out = new FileOutputStream(fileName);
                try {
                int readTotalSize = 0;
                int readCurrentSize = 0;
                int i = 0;
                byte[] mData = new byte[1024];

                while ((readCurrentSize = connection.getInputStream()
                        .read(mData)) != -1) {
                    // Checked after each read and before the write, so a cancel drops the chunk
                    // just read.
                    if (QqProgressDialog.downloadCancelled) {
                        break;
                    }

                    readTotalSize += readCurrentSize;
                    out.write(mData, 0, readCurrentSize);
                    String strReadLeth = (readTotalSize / 1024) + "K/" + strLeth;
                    progressDialog.progressText = strReadLeth;
                    int progress = readTotalSize / 1024;
                    progressDialog.progress = progress;
                    // A UI refresh is posted on the 1st, 4th, 7th and later chunks (i = 0, 3, 6
                    // ...). The dialog fields still change on every chunk, but only one message
                    // goes out per three chunks.
                    if (i++ % 3 == 0) {
                        progressDialog.uiHandler
                                .sendEmptyMessage(0);
                    }
                }

                } finally {
                    out.close();
                }

                // A cancelled download leaves no partial file behind.
                if (QqProgressDialog.downloadCancelled && skinFileTemp.exists()) {
                    skinFileTemp.delete();
                }
            }
        } catch (IOException err)
        {
        	// Any I/O error is reported to the dialog as a cancel plus message -10 on its UI
        	// handler.
        	QqProgressDialog.downloadCancelled = true;
            progressDialog.uiHandler.sendEmptyMessage(-10);
        } finally {
            // Runs on success, cancel and error alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
