/*
 * Base for a transport that sends video-call bytes and session logs; received bytes go to the
 * VcController given by setVcController.
 */
package com.tencent.qq.video;

public abstract class AbstractNetChannel {
	private VcController mVcCtrl = null;
	
	public enum Recv{
		OK,
		Fail,
		WrongPkg,
		UnImpl
	}
	
	public abstract void sendVideoCall(byte[] data);
	
	/**
	 * Returns UnImpl when no controller is set; otherwise OK or Fail from the controller's boolean
	 * result.
	 */
	final public Recv receiveVideoCall(byte[] data, byte[] ext){
		if(mVcCtrl == null)
			return Recv.UnImpl;
		
		boolean r = mVcCtrl.onRecvVideoCallBytes(data, ext);
		return r ? Recv.OK : Recv.Fail;
	}
	
	public abstract void sendSessionLog(String logStr);
	
	final public void setVcController(VcController ctrl){
		mVcCtrl = ctrl;
	}
}
