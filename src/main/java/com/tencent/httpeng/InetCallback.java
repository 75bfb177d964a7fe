package com.tencent.httpeng;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;

//网络请求回调
public interface InetCallback {
	//请求完毕后的回调接口
	public void onResponse(int seq, JceStruct resp, Bundle info);
	
	//在下载完毕时的回调接口
	public void onBundle(int seq, Bundle info);
	
	//接收数据时回调接口,方便UI更新
	//seq为请求的序列,总数据量,总接收数据
	public void onProgress(int seq, int totalLen, int recvLen);
}
