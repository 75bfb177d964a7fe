/*
 * Runs a two-step login against the server. buildRequest turns a Bundle into request bytes for
 * type 0 (password login) or type 91 (login after a verification code); the type is read from
 * "QZ_requestTyPe". onPacketReply reads the reply for the same type, saves the sid and a success
 * flag in the observer's SharedPreferences, and tells the handler 1001 for success or 1002 for
 * failure. If the server answers 101, the sid and a verify URL are kept, so submitVerifyCode can
 * build a type-91 request from the stored uin, password and sid. getUin and getSid read from
 * preferences when their fields are empty.
 */
package com.tencent.qzone.datamodel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.jutil.crypto.MD5;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;

public class QZoneCheckData extends QZoneBaseData{
	
	/**
	 * getInstance creates this shared instance on its first call. release sets it back to null, so
	 * the next getInstance builds a fresh object with empty login state.
	 */
	static QZoneCheckData instance = null;
	
	public static QZoneCheckData getInstance() {
		if (instance == null) {
			instance = new QZoneCheckData();
		}
		return instance;
	}
	
	/**
	 * password, sid and uin are kept from the last request built or reply read, so that
	 * submitVerifyCode can resend them.
	 */
	private String password = "";
	 
	private String sid = "";
	private Context context = null;
	private Handler handler;
	private long uin = 0;
	public int state = -1;
	public Bitmap avatar = null;

	@Override
	public byte[] buildRequest(Bundle bundle) {
		try
		{
			// If the base class will not accept the request as pending, nothing is built and null
			// is returned.
			if (!super.addPendingRequest(bundle))
				return null;
			//packet
			UniPacket testPacket = new UniPacket(); 
			UniAttribute userAttr = new UniAttribute();
			//request type
			switch(bundle.getInt("QZ_requestTyPe"))
			{			
				case 0: //登陆验证
					uin = bundle.getLong("QZ_new_uin");
					password = bundle.getString("QZ_ps");
					// A new password login starts with no session id; a successful or 101 reply
					// fills it in.
					sid = null;					
					testPacket.a("utf8");
					testPacket.c("QzoneServer");
					testPacket.d("login");
					
					testPacket.a("uin", uin);
					testPacket.a("version", Integer.valueOf("1091030"));
					
					userAttr.a("utf8");
					userAttr.a("pwd", MD5.a(password));
					break;				
				case 91: //输入验证码后的登陆验证
					uin = bundle.getLong("QZ_new_uin");
					password = bundle.getString("QZ_ps");
					// The sid kept from the earlier 101 reply goes out as "verifykey", together
					// with the code the user typed.
					sid = bundle.getString("QZ_sid");
					testPacket.a("utf8");
					testPacket.c("QzoneServer");
					testPacket.d("verify");
					
					testPacket.a("uin", uin);
					testPacket.a("version", Integer.valueOf("1091030"));
					
					userAttr.a("utf8");
					userAttr.a("verifykey", sid);
					userAttr.a("verifyCode", bundle.getString("verifyCode"));
					break;
	
				// Any other request type gives null, and so does any exception inside the try
				// block.
				default:
					return null;
			}

			//加密cannon
			byte[] tempBuf = userAttr.a();
			Cryptor ecn = new Cryptor();
			tempBuf = ecn.b(tempBuf, QZoneContant.encodedBytes);	
			testPacket.a("cannon", tempBuf) ;
			return testPacket.a();
		}catch(Exception e)
		{
			return null;
		}
	}
	
	private SharedPreferences getPreferences(){
		
		UIDataObserver ob = (UIDataObserver)getObserver();
		
		if(ob == null)
		{
			return null;
		}
		
		return ob.getPreferences();
	}
	
	@Override
	public void onPacketReply(Bundle bundle, byte[] response, int size) {
		try {
			UniPacket testPacket = new UniPacket();
			testPacket.a("utf8");
			testPacket.a(response);		
			// The reply is handled only when a bundle is present and the base class accepts
			// "iRet"; otherwise the handler gets no message at all.
			if( null != bundle && super.checkResult(((Integer)testPacket.b("iRet")).intValue()))
			{
				UniAttribute uniAttribute = new UniAttribute();
				Cryptor cnn = new Cryptor();
				byte[] cannon = (byte[])testPacket.b("cannon");
				byte[] sourceCannon = cnn.a(cannon,QZoneContant.encodedBytes);
				uniAttribute.a(sourceCannon);	

				String verifyUrl;
				int iRet = -1,reqtype = bundle.getInt("QZ_requestTyPe");
				SharedPreferences sharedPreferences = null;
				switch(reqtype)
				{
					case 0:
						iRet = ((Integer)uniAttribute.b("ret")).intValue();
						sharedPreferences = getPreferences();
						// Outcomes for a ret value: 0 with a non-empty sid saves the sid and the
						// flag and sends 1001. 0 with an empty sid clears the flag and sends a
						// bare 1002. 101 sends 1002 with arg1 101 and the verify URL as obj, and
						// leaves the flag alone. Any other value, for example 5, clears the flag
						// and sends 1002 with arg1 5 and an empty string.
						if (iRet == 0) {
							sid = (String)uniAttribute.b("sid");
							if (sid == null || sid.length() == 0 ) {
								sharedPreferences.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
								if(handler != null){
									handler.sendEmptyMessage(1002);
								}
							}
							else {
								sharedPreferences.edit().putString("QZ_sid", sid).commit();
								sharedPreferences.edit().putBoolean("QZ_LOGIN_LOGINSUCCESS", true).commit();
								if(handler != null){
									handler.sendEmptyMessage(1001);
								}
							}
						}
						else if(iRet == 101){
							// This sid is kept only in memory, not in preferences, so that
							// submitVerifyCode can send it back.
							sid = (String)uniAttribute.b("sid");
							verifyUrl = (String)uniAttribute.b("verifyUrl");
							if(handler != null){
								Message msg = handler.obtainMessage(1002, 101, 0, verifyUrl);
								handler.sendMessage(msg);
							}
						}
						else {
							sharedPreferences.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
							if(handler != null){
								Message msg = handler.obtainMessage(1002, iRet , 0,"");
								handler.sendMessage(msg);
							}
						}
						break;
					// A type-91 reply is handled exactly like a type-0 reply, so a second 101 can
					// ask for another code.
					case 91:
						iRet = ((Integer)uniAttribute.b("ret")).intValue();
						sharedPreferences = getPreferences();
						if (iRet == 0) {
							sid = (String)uniAttribute.b("sid");
							if (sid == null || sid.length() == 0 ) {
								sharedPreferences.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
								if(handler != null){
									handler.sendEmptyMessage(1002);
								}
							}
							else {
								sharedPreferences.edit().putString("QZ_sid", sid).commit();
								sharedPreferences.edit().putBoolean("QZ_LOGIN_LOGINSUCCESS", true).commit();
								if(handler != null){
									handler.sendEmptyMessage(1001);
								}
							}
						}
						else if(iRet == 101){
							sid = (String)uniAttribute.b("sid");
							verifyUrl = (String)uniAttribute.b("verifyUrl");
							if(handler != null){
								Message msg = handler.obtainMessage(1002, 101, 0, verifyUrl);
								handler.sendMessage(msg);
							}
						}
						else {
							sharedPreferences.edit().remove("QZ_LOGIN_LOGINSUCCESS").commit();
							if(handler != null){
								Message msg = handler.obtainMessage(1002, iRet , 0,"");
								handler.sendMessage(msg);
							}
						}
						break;
				}
			}
		} catch (Exception e) {
			// malformed or failed responses are reported as a login failure
			if(handler != null){
				handler.sendEmptyMessage(1002);
			}
		}
	}

	public void onNetworkError(int num, String msg) {
		if(handler != null){
			// Network errors and request errors both arrive as 1002 with arg1 500 and the error
			// text as obj.
			Message message = handler.obtainMessage(1002, 500, 0, msg);
			handler.sendMessage(message);
		}
	}

	public void onRequestError(int num, String msg) {
		if(handler != null){
			Message message = handler.obtainMessage(1002, 500, 0, msg);
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void release() {
		instance = null;
	}
	
	@Override
	public boolean isSameRequest(Bundle bundle, Bundle bundle2) {
		
		// Requests of different types never match. Type 0 matches only when uin and password are
		// equal; every other type matches on type alone.
		int request = bundle.getInt("QZ_requestTyPe");
		if(request != bundle2.getInt("QZ_requestTyPe"))
			return false;
		switch(request)
		{
			case 0: //登陆验证			
				if(bundle.getLong("QZ_new_uin") != bundle2.getLong("QZ_new_uin"))
					return false;
				// The first bundle must hold a non-null "QZ_ps", or compareTo throws.
				if(bundle.getString("QZ_ps").compareTo(bundle2.getString("QZ_ps")) != 0)
					return false;
				break;
			default:	
				break;
		}
		return true;
	}
	
	public void submitVerifyCode(String verifyCode) {	
		Bundle bundle = new Bundle();
		// The request is built from the fields left by the last login, so it belongs after a reply
		// of 101. QZoneNetCMD then sends it back through this object.
		bundle.putInt("QZ_requestTyPe",91);
		bundle.putLong("QZ_new_uin", uin);
		bundle.putString("QZ_ps", password);
		bundle.putString("QZ_sid", sid);
		bundle.putString("verifyCode", verifyCode);
		new QZoneNetCMD(bundle, this).startNetTask();		
		
	}
	
	public void setUin(long uin){
		this.uin = uin;
	}
	
	public long getUin(){
		// A uin of zero or less counts as unset. It is then read from "QZ_new_uin" in preferences,
		// and the current value is kept if that key is absent.
		if(uin <= 0L){
			SharedPreferences sharedPreferences = getPreferences();
			if(sharedPreferences != null)
				uin = sharedPreferences.getLong("QZ_new_uin", uin);
		}
		return uin;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		if(sid == null || sid.length() <= 0){
			SharedPreferences sharedPreferences = getPreferences();			
			if (sharedPreferences != null) {
				sid = sharedPreferences.getString("QZ_sid", sid);
			}
		}
		// If neither the field nor the preferences give a sid, "00" is stored and returned, so the
		// result is never null or empty.
		if(sid == null || sid.length() == 0 )
			sid = "00";
		return sid;
	}

}
