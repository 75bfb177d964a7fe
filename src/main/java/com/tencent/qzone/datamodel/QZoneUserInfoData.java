/*
 * Keeps a per-uin cache of user Profile objects, filled from a local ProfileAccess store and from
 * type 8 (getUserInfo) network requests. getProfile and getNickname check memory, then the store;
 * if both miss, they start a request and return null for now. Replies arrive through onPacketReply
 * or onServiceResponse, which cache and save the profile. They notify 800 when it belongs to the
 * logged-in uin and 900 on every success. A failed reply caches a placeholder, so later lookups
 * return it without asking again.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.Profile;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.ProfileAccess;

import java.util.HashMap;

/**
 * 读取用户的资料
 */
public class QZoneUserInfoData extends QZoneBaseData
{
	static QZoneUserInfoData instance = null;
	/**
	 * Keys are boxed Long uins; a lookup with an Integer key would miss.
	 */
	HashMap profiles = null;
	public QZoneUserInfoData()
	{
		profiles = new HashMap();
	}
	public static QZoneUserInfoData getInstance()
	{
		if(instance == null)instance = new QZoneUserInfoData();
		return instance;
	}
	/**
	 * The bundle carries the session uin and sid, plus the target uin in QZ_para_1, which the
	 * reply handlers use as the cache key.
	 */
	public void requestUserInfo(long uin)
	{
		QZoneCheckData qzoneCheckData = QZoneCheckData.getInstance();
		Bundle bundle = new Bundle();
		bundle.putLong("QZ_new_uin",qzoneCheckData.getUin());
		bundle.putString("QZ_sid",qzoneCheckData.getSid());
		bundle.putLong("QZ_para_1", uin);
		bundle.putInt("QZ_requestTyPe", 8);
		QZoneNetCMD cmd = new QZoneNetCMD(bundle,this);
		cmd.startNetTask();
	}
	@Override
	public void onServiceResponse(Bundle bundle, FromServiceMsg fromServiceMsg)
	{
		String cmd = fromServiceMsg.serviceCmd;
		if(!fromServiceMsg.isSuccess())
		{
		}
		Bundle data = fromServiceMsg.extraData;
		if("QzoneService.FSgetUserInfo".equals(cmd))
		{
			// 1000 is the success code. Any other code caches a placeholder (uin 12345 gets
			// nickname "12345") and passes the business failure code to handleErrorCode.
			if(fromServiceMsg.resultCode == 1000)
			{
				byte[] buffer = data.getByteArray("profile");
				Profile profile = new Profile();
				JceInputStream jceInputStream = new JceInputStream(buffer);
				profile.readFrom(jceInputStream);
				if (profile != null)
				{
					long key = bundle.getLong("QZ_para_1");
					profiles.put(key, profile);
					/**存档*/
					ProfileAccess.getInstance().saveProfile(profile);
					if(key==QZoneCheckData.getInstance().getUin()){
						notifyObserver(800);
					}
					/**通知*/
					notifyObserver(900);
				}
			}
			else
			{
				int iRet = fromServiceMsg.getBusinessFailCode();
				Profile profile =  new Profile();
				long key = bundle.getLong("QZ_para_1");
				profile.uin = key;
				profile.nickname = String.valueOf(key);
				profiles.put(key, profile);
				handleErrorCode(iRet);
			}
		}
	}

	@Override
	public synchronized void onPacketReply(Bundle bundle, byte[] buf, int flag)
	{
		try
		{
			UniPacket packet = new UniPacket();
			packet.a("utf8");
			packet.a(buf);
			// A reply is handled only when the originating bundle is present and checkResult
			// accepts iRet. The "cannon" bytes go through Cryptor with QZoneContant.encodedBytes
			// before they are read. Exceptions are swallowed.
			if(bundle != null && super.checkResult(((Integer)packet.b("iRet")).intValue()))
			{
				UniAttribute attr = new UniAttribute();
				attr.a("utf8");
				byte[] dec_data = new Cryptor().a((byte[])packet.b("cannon"), QZoneContant.encodedBytes);
				attr.a(dec_data);
				switch(bundle.getInt("QZ_requestTyPe"))
				{
					case 8:
						int iRet = ((Integer)attr.b("ret")).intValue();
						if (iRet == 0)
						{
							Profile profile = (Profile)attr.b("profile");
							if (profile != null)
							{
								long key = bundle.getLong("QZ_para_1");
								profiles.put(key, profile);
								/**存档*/
								ProfileAccess.getInstance().saveProfile(profile);
								if(key==QZoneCheckData.getInstance().getUin()){
									notifyObserver(800);
								}
								/**通知*/
								notifyObserver(900);
							}
						}
						else
						{
							Profile profile =  new Profile();
							long key = bundle.getLong("QZ_para_1");
							profile.uin = key;
							profile.nickname = String.valueOf(key);
							profiles.put(key, profile);
							handleErrorCode(iRet);
						}
						break;
					default:
						break;
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	@Override
	public boolean isSameRequest(Bundle bundle1, Bundle bundle2)
	{
		if(bundle1!=null && bundle2!=null){
			int rqType = bundle1.getInt("QZ_requestTyPe");
			if(rqType!=bundle2.getInt("QZ_requestTyPe")){
				return false;
			}

			String tid = null;
			switch (bundle1.getInt("QZ_requestTyPe"))
			{
				case 8:
					tid = bundle1.getString("tid");
					if (!isSameString(tid, bundle2.getString("tid"))) return false;

					long value1 = bundle1.getLong("QZ_para_1");
					long value2 = bundle2.getLong("QZ_para_1");
					if(value1!= value2){
						return false;
					}
					break;
			}
			return true;

		}
		return false;
	}
	/**
	 * A profile read from the store is not put into the cache, so each memory miss reads the store
	 * again.
	 */
	public Profile getProfile(long uin)
	{
		Profile profile = (Profile)profiles.get(uin);
		/**
		 * 先从内存取，再从文件取，都没有的话，网络请求一个。
		 */
		if (profile == null){
			profile =   ProfileAccess.getInstance().loadProfile(uin);
		}
		/**
		 * 网络取一个。
		 */
		if (profile == null){
			requestUserInfo(uin);
		}
		return profile;
	}

	@Override
	public void clearData()
	{
		if(profiles!=null){
			profiles.clear();
		}else{

			profiles = new HashMap();
		}
	}
	@Override
	public void onRequestSucceeded(Bundle bundle)
	{
		// Caches a placeholder for the requested uin, replacing any profile already stored under
		// that key.
		if(bundle!=null){
			super.onRequestSucceeded(bundle);
			switch(bundle.getInt("QZ_requestTyPe"))
			{
				case 8:
					Profile profile =  new Profile();
					long key = bundle.getLong("QZ_para_1");
					profile.uin = key;
					profile.nickname = String.valueOf(key);
					profiles.put(key, profile);
					break;
			}
		}
	}
	/**
	 * 获取用户昵称
	 */
	public String getNickname(long uin) {
		// Same lookup order as getProfile; returns null while the network request is pending.
		Profile profile = (Profile) this.profiles.get(uin);
		/**
		 * 先从内存取，再从文件取，都没有的话，网络请求一个。
		 */
		if (profile == null){
			profile = ProfileAccess.getInstance().loadProfile(uin);
		}
		String nickName = null;
		if (profile != null){
			nickName = profile.nickname;
		}else
			/**
			 * 网络取一个。
			 */
			requestUserInfo(uin);
		return nickName;
	}

	@Override
	public void releaseInstance()
	{
		// The next getInstance call builds a new object with an empty cache.
		instance = null;
	}

	@Override
	public byte[] buildRequest(Bundle b)
	{
		try
		{
			// Returns null when addPendingRequest refuses, for any type other than 8, or on any
			// exception.
			if(!super.addPendingRequest(b))return null;
			UniPacket packet = new UniPacket() ;
			UniAttribute attr = new UniAttribute();
			//开始填协议
			switch(b.getInt("QZ_requestTyPe"))
			{
				case 8:
					packet.a("utf8");
					packet.c("QzoneServer");
					packet.d("getUserInfo");

					QZoneCheckData checkData = QZoneCheckData.getInstance();

					packet.a("uin", Long.valueOf(checkData.getUin()));
					packet.a("sid", checkData.getSid());
					packet.a("version", Integer.valueOf("1091030"));

					attr.a("utf8");
					long p1 = b.getLong("QZ_para_1");
					attr.a("uin", Long.valueOf(p1));

					// Only the target uin goes inside the Cryptor-processed "cannon" payload; the
					// session uin, sid and version travel in the outer packet.
					byte[] attr_enc_data = new Cryptor().b(attr.a(), QZoneContant.encodedBytes);
					packet.a("cannon", attr_enc_data);

					//开始打包
					byte[] b1 =packet.a();
					return b1;
				default:
					break;
			}
		}
		catch(Exception ex)
		{ }
		return null;
	}
}
