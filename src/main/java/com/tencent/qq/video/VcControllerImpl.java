/*
 * Java side of the native engine. It declares the native methods that VcController calls and
 * private callbacks the native side invokes. The callbacks forward outgoing bytes and session-log
 * names to mNetChannel and call events to mEventListener, and VcController sets both fields
 * directly. Every callback does nothing when its target is null. callbackOnEvent turns integer
 * event codes 1 to 15 into calls on the matching listener method.
 */
package com.tencent.qq.video;

public class VcControllerImpl
{
	//----------------------------NATIVE METHOD DEFINITION----------------------------
	static native void cacheMethodIds();
	
	//ini
	native int ini();
	
	// unIni
	native int unIni();
	
	// 设置呼叫停时的超时时间
	native int setVideoCallTimeOut(long VideoCallTimeOut);
	
	// 设置摄像头的图像格式
	native int setCameraImageFromat(int imgFormat);
	
	// 设置日志开关
	native int setLogFlag(String logFlag);
	
	// 定制信息
	native int setAppid(String appid);
	// 定制信息
	native int setLc(String lc);
	// 定制信息
	native int setTerminalID(String terminalID);
	
	// 主动呼叫视频
	/**
	 * request || 主动呼叫视频
	 * 
	 * @param selfUin: 己方QQ号
	 * @param friendUin: 对方QQ号
	 * @param selfIp: 己方的IP地址
	 */
	native int request(long selfUin, long friendUin, long selfIp);

	// 接受视频呼叫
	/**
	 * accept || 接受视频呼叫
	 * 
	 * @param selfUin: 己方QQ号
	 * @param friendUin: 对方QQ号
	 * @param selfIp: 己方的IP地址
	 */
	native int accept(long selfUin, long friendUin, long selfIp);

	// 拒绝视频呼叫
	/**
	 * reject || 拒绝视频呼叫
	 * 
	 * @param selfUin: 己方QQ号
	 * @param friendUin: 对方QQ号
	 */
	native int reject(long selfUin, long friendUin);

	/**
	 * close || 关闭视频呼叫
	 * 
	 * @param selfUin: 己方QQ号
	 * @param friendUin: 对方QQ号
	 * */
	native int close(long selfUin, long friendUin);
	
	// 视频呼叫过程中，取消视频呼叫
	native int cancelRequest(long selfUin, long friendUin);

	// 处理收到的视频呼叫数据
	native int onRecvVideoCallBytes(byte[] rcvData);
	
	// 发送视频数据
	native int sendVideoData(long selfUin, long friendUin, byte[] data, 
			int angle, long iFrameStamp);
	
	/**
	 * VcController calls this before request and before onRecvVideoCallBytes, so the engine holds
	 * the current key for both sending and receiving.
	 */
	native int updateImKey(byte[] imKey);
	
	native int setAudioInputMute(boolean mute);
	
	native int setAudioOutputMute(boolean mute);
	
	native int setAudioLoudspeakerStatus(boolean enable);
	
	native int setAudioECStatus(boolean enable, int mode);
	
	native int setAudioNSStatus(boolean enable, int mode);
	
	native int setAudioAGCStatus(boolean enable, int mode);
	
	/**
	 * VcController.setAudioSpeakerVolume forwards to this method.
	 */
	native int setAudioVolume(int volume);
	
	native int setAudioMicVolume(int volume);

	native int getAudioSpeakerVolume();
	
	//----------------------------NATIVE CALL BACK METHOD----------------------------
	private void callbackTcpSend(byte[] msg)
	{
		// Until a channel is set, outgoing engine bytes are dropped instead of sent.
		if(null != mNetChannel)
		{
			mNetChannel.sendVideoCall(msg);
		}
	} 
	
	private void callbackSendSessionLog(String filename)
	{
		// With no channel, the log file name is dropped.
		if(null != mNetChannel)
		{
			mNetChannel.sendSessionLog(filename);
		}
	}
	
	private void callbackDataTransfered(int direction, long dataSize)
	{
		// Transfer statistics are reported only when a listener is present.
		if(null != mEventListener)
		{
			mEventListener.dataTransfered(direction, dataSize);
		}
	}
	
	private void callbackOnEvent(int nEventCode, byte[] data, long dataLen, long lFrmUin)
	{
		// Without a listener every event is dropped, including received video frames.
		if(null == mEventListener)
		{
			return;
		}
		
		// Codes 1 to 15 map one-to-one onto listener methods. For example, code 12 calls
		// onNetworkError with the frame uin and dataLen.
		switch(nEventCode)
		{
		// 请求
		case EV_VIDEO_REQUEST:
			mEventListener.onRequestVideo(lFrmUin);
			break;
		// 同意
		case EV_VIDEO_ACCEPTED:
			mEventListener.onAcceptedVideo(lFrmUin);
			break;
		// 拒绝
		case EV_VIDEO_REJECTED:
			mEventListener.onRejectVideo(lFrmUin);
			break;
		// 挂断
		case EV_VIDEO_CLOSED:
			mEventListener.onCloseVideo(lFrmUin);
			break;
		// 视频包
		case EV_VIDEO_DATA:
			// The long length is cast to int for the listener, and data is passed as given.
			mEventListener.onRecvVideoData(lFrmUin, data, (int)dataLen);
			break;
		// 视频通道建立
		case EV_VIDEO_READY:
			mEventListener.onChannelReady(lFrmUin);
			break;
		// 对方版本不同不支持
		case EV_VIDEO_VERSION_NOT_SUPPORT:
			mEventListener.onNotSupportVersion(lFrmUin);
			break;
		// 对方不在线
		case EV_VIDEO_OFFLINE:
			mEventListener.onFriendOffline(lFrmUin);
			break;
		// 请求被取消
		case EV_VIDEO_CANCEL_BY_REQUEST:
			mEventListener.onCancelRequest(lFrmUin);
			break;
		// 由于未知原因被动挂断
		case EV_VIDEO_CLOSE_OTHERS:
			mEventListener.onUnknownReasonClosed(lFrmUin);
			break;
		// 冲突
		case EV_VIDEO_CONFLICT:
			mEventListener.onVideoConflict(lFrmUin);
			break;
		// 网络问题
		case EV_VIDEO_NETWORK_ERR:
			// For network errors and a full send buffer, dataLen carries the engine's value as the
			// second argument; no data array is passed.
			mEventListener.onNetworkError(lFrmUin, dataLen);
			break;
		// 发送缓冲区满
		case EV_VIDEO_SNDBUF_FULL:
			mEventListener.onNetworkBufferFull(lFrmUin, dataLen);
			break;
		// 操作超时
		case EV_VIDEO_TIME_OUT:
			mEventListener.onOperationTimeOut(lFrmUin);
			break;
		case EV_VIDEO_CONN_TIME_OUT:
			mEventListener.onNetworkTimeOut(lFrmUin);
			break;
		// Codes outside 1 to 15 fall through and are ignored.
		default:
		
		}
	}

	//----------------------------PUBLIC MEMBER--------------------------
	
	public static int NATIVE_ERR_OUT_MEM = -101;
	public static int NATIVE_ERR_NOT_INI = -102;
	public static int NATIVE_ERR_NO_ENV = -103;

	//----------------------------PRIVATE MEMBER----------------------------
	IVideoEventListener mEventListener;	
	/**
	 * Package-private so VcController can assign it and the listener directly.
	 */
	AbstractNetChannel mNetChannel;							// IO层接口类
	
	//----------------------------EVENT ID DEFINITION----------------------------
	/**
	 * 请求
	 */
	private static final int EV_VIDEO_REQUEST = 1; 
	
	/**
	 * 同意
	 */
	private static final int EV_VIDEO_ACCEPTED = 2; 
	
	/**
	 * 拒绝
	 */
	private static final int EV_VIDEO_REJECTED = 3; 
	
	/**
	 * 挂断
	 */
	private static final int EV_VIDEO_CLOSED = 4; 
	
	/**
	 * 视频包
	 */
	private static final int EV_VIDEO_DATA = 5; 
	
	/**
	 * 视频通道建立
	 */
	private static final int EV_VIDEO_READY = 6;
	
	/**
	 * 对方版本不同不支持
	 */
	private static final int EV_VIDEO_VERSION_NOT_SUPPORT = 7;
	
	/**
	 * 对方不在线
	 */
	private static final int EV_VIDEO_OFFLINE = 8;
	
	/**
	 * 请求被取消
	 */
	private static final int EV_VIDEO_CANCEL_BY_REQUEST = 9;
	
	/**
	 * 由于未知原因被动挂断
	 */
	private static final int EV_VIDEO_CLOSE_OTHERS = 10;
	
	/**
	 * 冲突
	 */
	private static final int EV_VIDEO_CONFLICT = 11;
	
	/**
	 * 网络问题
	 */
	private static final int EV_VIDEO_NETWORK_ERR = 12;
	
	/**
	 * 发送缓冲区满
	 */
	private static final int EV_VIDEO_SNDBUF_FULL = 13;
	
	/**
	 * 操作超时
	 */
	private static final int EV_VIDEO_TIME_OUT = 14;
	
	/**
	 * 网络超时
	 */
	private static final int EV_VIDEO_CONN_TIME_OUT = 15;

	
}
