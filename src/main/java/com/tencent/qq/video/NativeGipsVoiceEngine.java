/*
 * Declares JNI entry points into a native voice engine: instance calls to initialize it, start and
 * stop a call to a host and ports, switch AGC, NS, EC, loudspeaker and input mute, and set
 * volumes, plus static setup and teardown against a Context.
 */
package com.tencent.qq.video;

import android.content.Context;

public class NativeGipsVoiceEngine  {

	/**
	 * These have no Java bodies; a call made before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	native int  GIPSVEAndroidInitialize(int audioCodec,int sampleRate,int channels ,String logPath,boolean useIpv6) ;
	native int  GIPSVEAndroidStartCall(String hostIp,int hostPort,int localPort,int videoPort);
	native int  GIPSVEAndroidStopCall() ;
	native int  GIPSVEAndroidSetAGCStatus(boolean enable );
	native int  GIPSVEAndroidSetNSStatus(boolean enable );
	native int  GIPSVEAndroidSetECStatus(boolean enable);
	native int  GIPSVEAndroidSetLoudspeakerStatus(boolean  enable);
	native int  GIPSVEAndroidSetVolume(int volume);
	native  int  GIPSVEAndroidSetMicVolume(int volume) ;
	native  int GIPSAndroidSetInputMute(boolean muted);
	
	static native boolean NativeInit( Context ctx) ;
	static native boolean NativeTerminate() ;	
	
	/**
	 * Codes 0 through 7, each named for an audio codec; the int audioCodec argument of
	 * GIPSVEAndroidInitialize is where they fit, though nothing in this class passes them.
	 */
	public static final int Audio_Codec_iPCM_wb = 0 ;	
	public static final int Audio_Codec_iSAC    = 1 ;
	public static final int Audio_Codec_iSACLC  = 2 ;
	public static final int Audio_Codec_EG711U  = 3 ;
	public static final int Audio_Codec_EG711A  = 4 ;
	public static final int Audio_Codec_PCMU    = 5 ;
	public static final int Audio_Codec_PCMA    = 6 ;
	public static final int Audio_Codec_iLBC    = 7 ;	
	
	
}
