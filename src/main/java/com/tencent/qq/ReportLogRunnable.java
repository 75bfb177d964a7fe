/*
 * Builds a pipe-separated log line with the user number and two caller parts, encrypts it with
 * Cryptor and ConfigManager.cryptKey, and posts it as form field LOG to the given URL. Blocks on
 * network I/O on whatever thread runs it, and any exception ends the run without effect.
 */
package com.tencent.qq;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ReportLogRunnable implements Runnable {
	final UICore core;
	final String firstPart;
	final String secondPart;
	final String url;
	
	ReportLogRunnable(UICore core, String firstPart, String secondPart, String url) {
		this.core = core;
		this.firstPart = firstPart;
		this.secondPart = secondPart;
		this.url = url;
	}
	
	@Override
	public void run() {
		String uin = String.valueOf(QQ.getUin());
		// Result looks like "10004,|android|12345|a|b|b" for uin 12345, firstPart "a" and
		// secondPart "b": a comma follows the first field, and secondPart appears twice.
		StringBuffer buff = new StringBuffer();
		buff.append("10004").append(",");
		buff.append("|").append("android").append("|");        //手机类型
		buff.append(uin).append("|");        //用户号码
		buff.append(firstPart).append("|");
		buff.append(secondPart).append("|");
		buff.append(secondPart);
		
		String log = buff.toString();
		
		URL u;
		HttpURLConnection uc = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			Cryptor des = new Cryptor();
			byte[] out = des.encrypt(log.getBytes("utf-8"), ConfigManager.cryptKey);
			// PkgTools.bytesToString turns the cipher bytes into the text sent after LOG=.
			String post = "LOG=" + PkgTools.bytesToString(out);
	
			u = new URL(url);
			uc = (HttpURLConnection) u.openConnection();
	
			// 设置连接超时
			uc.setConnectTimeout(6000);
	
			// 设置输入输出流
			uc.setDoOutput(true);
			// Caches are off so every report reaches the server.
			uc.setUseCaches(false);
	
			// 设置请求属性
			uc.setRequestMethod("POST");
			uc.setRequestProperty("Q-UA", DefaultSetting.getUserAgent());
			uc.setRequestProperty("Content-Type", 
					"application/x-www-form-urlencoded");
	
			// 发送数据
			os = uc.getOutputStream();
			// getBytes here uses the platform default charset, while the log itself was encoded as
			// utf-8 before encryption.
			os.write(post.getBytes());
			os.flush();
	
			// 获取返回信息
			int responseCode = uc.getResponseCode();
			if (responseCode == 200) {
				is = uc.getInputStream();
				// Reads only what available() reports at that moment and logs it as the server
				// reply.
				int length = is.available();
				byte[] returnCode = new byte[length];
				is.read(returnCode);
				QLog.log("return code:" + new String(returnCode));
			} else {
				is = null;
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases both streams on success and on exception; close errors
			// are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
