/*
 * Wraps a native video-call engine that is loaded lazily on the first call, audio or query
 * operation. Settings made before loading are kept in fields, marked unset by -1 or null, and
 * replayed into the engine right after it loads; after loading they go straight to the engine.
 * Call and audio methods first run loadVideoEngineLib and return -201 if it fails, and the two
 * getters return null instead. Loading needs the context from setNecessaryComponet, so that call
 * must come first. finalize tears the engine down only if it was loaded.
 */
package com.tencent.qq.video;

import android.content.Context;
import android.util.Log;

public class VcController 
{

	//----------------------------PUBLIC METHOD----------------------------
	public VcController()
	{
		// Only Java objects are built here; no native code is touched until loadVideoEngineLib
		// runs.
		this.mVcCtrlImpl = new VcControllerImpl();
		mCapa = new VcCapability();
		mInfo = new VcInfo();
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Native methods exist only once the library is loaded, so teardown is skipped for a
		// controller that never loaded it.
		if (isVideoEngineLibLoaded)
		{
			// Teardown runs in reverse of loading: loading calls NativeInit and then ini, so unIni
			// comes before NativeTerminate.
			mVcCtrlImpl.unIni();
			
			NativeGipsVoiceEngine.NativeTerminate();
		}

		super.finalize();
	}
	
	// 1.必须接口
	public void setNecessaryComponet(Context ctx, AbstractNetChannel nc, IVideoEventListener l)
	{
		// appContext is the only thing loadVideoEngineLib checks before loading, so until this
		// runs every call returns -201 and the getters return null.
		appContext = ctx;
		mVcCtrlImpl.mNetChannel = nc;
		// Registering this controller on the channel lets the channel reach it, while the impl
		// holds the channel for outgoing engine callbacks.
		mVcCtrlImpl.mNetChannel.setVcController(this);
		mVcCtrlImpl.mEventListener = l;
	}
	
	// SetNecessaryComponet的预备重载
	@Deprecated
	public void setNetChannel(AbstractNetChannel nc)
	{
		// Unlike setNecessaryComponet this sets no context, so the engine still cannot load after
		// only this call.
		mVcCtrlImpl.mNetChannel = nc;
		mVcCtrlImpl.mNetChannel.setVcController(this);
	}
	
	// SetNecessaryComponet的预备重载
	@Deprecated
	public void addEventListener(IVideoEventListener l)
	{
		mVcCtrlImpl.mEventListener = l;
	}
	
	// 2.可选的设置调用超时时间
	public int setVideoCallTimeOut(long second)
	{
		// Before loading there is no engine result, so a cached setting reports 0.
		int result = 0;
		
		if (isVideoEngineLibLoaded)
		{
			result = mVcCtrlImpl.setVideoCallTimeOut(second);
		}
		else
		{
			// -1 marks "not set", so a value of -1 given before loading is never replayed.
			videoCallTimeOut = second;
		}
		
		return result;
	}
	
	// 3.可选的设置图像格式
	public void setCameraImageFromat(int fmt)
	{
		if (isVideoEngineLibLoaded)
		{
			mVcCtrlImpl.setCameraImageFromat(fmt);
		}
		else
		{
			// Cached with -1 meaning unset, and applied in loadVideoEngineLib after ini.
			cameraImageFromat = fmt;
		}
	}
	
	// 4.可选的设置日志
	public void setLogFlag(String logFlag)
	{
		if (isVideoEngineLibLoaded)
		{
			mVcCtrlImpl.setLogFlag(logFlag);
		}
		else
		{
			// A null cached string means unset, so passing null before loading leaves nothing to
			// replay.
			this.logFlag = logFlag;
		}
	}
	
	// 5.可选的设置定制信息
	public void setAppid(String appid)
	{
		if (isVideoEngineLibLoaded)
		{
			mVcCtrlImpl.setAppid(appid);
		}
		else
		{
			this.appid = appid;
		}
	}
	
	public void setLc(String lc)
	{
		if (isVideoEngineLibLoaded)
		{
			mVcCtrlImpl.setLc(lc);
		}
		else
		{
			this.lc = lc;
		}
	}
	
	public void setTerminalID(String terminalID)
	{
		if (isVideoEngineLibLoaded)
		{
			mVcCtrlImpl.setTerminalID(terminalID);
		}
		else
		{
			this.terminalID = terminalID;
		}
	}
	
	// 主动呼叫视频
	public int requestVideo(long llSelfUIN, long llFriendUIN,long llSelfIp, byte[] imKey, int ApNode)
	{
		int result = 0;
		
		// Each call path loads the engine on demand; -201 is this class's own code for a failed
		// load.
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			// The access point and key are updated before request so the outgoing request is built
			// with current values.
			setApn(ApNode);
			mVcCtrlImpl.updateImKey(imKey);
			result = mVcCtrlImpl.request(llSelfUIN, llFriendUIN, llSelfIp);
		}
		
		return result;
	}
	
	// 接受视频呼叫
	public int acceptVideo(long llSelfUIN, long llFriendUIN, long llSelfIp, int ApNode)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			// Accepting updates the access point but not the key, unlike requestVideo.
			setApn(ApNode);		
			result = mVcCtrlImpl.accept(llSelfUIN, llFriendUIN, llSelfIp);
		}
		
		return result;
	}
	
	// 拒绝视频呼叫
	public int rejectVideo(long llSelfUIN, long llFriendUIN)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.reject(llSelfUIN, llFriendUIN);
		}
		
		return result;
	}
	
	// 关闭视频呼叫
	public int closeVideo(long llSelfUIN, long llFriendUIN)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.close(llSelfUIN, llFriendUIN);
		}
		
		return result;
	}
	
	// 处理收到的视频呼叫数据
	public boolean onRecvVideoCallBytes(byte[] rcvData, byte[] imKey)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			mVcCtrlImpl.updateImKey(imKey);  
			result = mVcCtrlImpl.onRecvVideoCallBytes(rcvData);
		}
		
		// Any non-positive result, including the -201 load failure, becomes false.
		return result > 0 ? true : false;
	}
	
	// 发送视频数据
	public int sendVideoData(long llSelfUIN, long llFriendUIN, byte[] bitmapData, int iAngle, long iFrameStamp)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.sendVideoData(
					llSelfUIN,llFriendUIN,  bitmapData,  iAngle,  iFrameStamp);
		}
		
		return result;
	}
	
	public VcCapability getVcCapa()
	{
		// mCapa always exists, but it is handed out only once the engine has loaded.
		if (!loadVideoEngineLib())
		{
			return null;
		}

		return mCapa;
	}

	public VcInfo getVcInfo()
	{
		if (!loadVideoEngineLib())
		{
			return null;
		}

		return mInfo;
	}
	
	/**
	 * Only records the access-point code on the shared capability object; no native call is made.
	 */
	private void setApn(int nApn)
	{
		mCapa.setAp(nApn);
	}
	
	// 音频控制
	public int setAudioInputMute(boolean mute)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioInputMute(mute);
		}
		
		return result;
	}
	
	// 静音对方
	public int setAudioOutputMute(boolean mute)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioOutputMute(mute);
		}
		
		return result;
	}
	
	// 免提扬声器使用状况
	public int setAudioLoudspeakerStatus(boolean enable)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioLoudspeakerStatus(enable);
		}
		
		return result;
	}
	
	public int setAudioECStatus(boolean enable, int mode)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioECStatus(enable, mode);
		}
		
		return result;
	}
	
	public int setAudioNSStatus(boolean enable, int mode)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioNSStatus(enable, mode);
		}
		
		return result;
	}
	
	public int setAudioAGCStatus(boolean enable, int mode)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioAGCStatus(enable, mode);
		}
		
		return result;
	}
	
	public int setAudioSpeakerVolume(int volume)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			// The speaker-volume setter maps to the impl's setAudioVolume.
			result = mVcCtrlImpl.setAudioVolume(volume);
		}
		
		return result;
	}
	
	public int setAudioMicVolume(int volume)
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.setAudioMicVolume(volume);
		}
		
		return result;
	}
	
	public int getAudioSpeakerVolume()
	{
		int result = 0;
		
		if (!loadVideoEngineLib())
		{
			// The failure code shares the same int return as the volume, so callers must check for
			// -201.
			result = -201;
		}
		else
		{
			result = mVcCtrlImpl.getAudioSpeakerVolume();
		}
		
		return result;
	}
	
	//----------------------------PRIVATE METHOD----------------------------
	private synchronized boolean loadVideoEngineLib()
	{
		// The method is synchronized so concurrent first calls load and initialise only once;
		// after success the flag short-circuits every later call.
		if (isVideoEngineLibLoaded)
		{
			return true;
		}

		if (null == appContext)
		{
			return false;
		}
		else
		{
			try
			{
				// Loading runs in order: load the library, then cacheMethodIds, then NativeInit
				// with the app context, then ini. The native methods below cannot run before the
				// library is loaded.
				System.loadLibrary("VideoCtrl");
				
				VcControllerImpl.cacheMethodIds();
				
				NativeGipsVoiceEngine.NativeInit(appContext);
				
				mVcCtrlImpl.ini();
				
				// The flag is set only after loading and init succeed, so an Error before this
				// point leaves it false and the next call tries again.
				isVideoEngineLibLoaded = true;
				
				// 应用加载前缓存的设置
				if (videoCallTimeOut != -1)
				{
					mVcCtrlImpl.setVideoCallTimeOut(videoCallTimeOut);
				}
				
				if (cameraImageFromat != -1)
				{
					mVcCtrlImpl.setCameraImageFromat(cameraImageFromat);
				}
				
				if (logFlag != null)
				{
					mVcCtrlImpl.setLogFlag(logFlag);
				}
				
				if (appid != null)
				{
					mVcCtrlImpl.setAppid(appid);
				}
				
				if (lc != null)
				{
					mVcCtrlImpl.setLc(lc);
				}
				
				if (terminalID != null)
				{
					mVcCtrlImpl.setTerminalID(terminalID);
				}				
			} 
			catch (Error e)
			{
				Log.e("LoadVideoEngineLib", "Error: " + e.getMessage());
				return false;
			}
			
			return true;
		}
	}
	
	//----------------------------PRIVATE MEMBER----------------------------
	private Context appContext = null;
	
	private boolean isVideoEngineLibLoaded = false;
	/**
	 * videoCallTimeOut and cameraImageFromat use -1 as "not set"; the string fields below use
	 * null.
	 */
	private long videoCallTimeOut = -1;
	private int cameraImageFromat = -1;
	private String logFlag = null;
	private String appid = null;
	private String lc = null;
	private String terminalID = null;
	
	private VcControllerImpl mVcCtrlImpl;
	
	private VcCapability mCapa;
	private VcInfo mInfo;
}
