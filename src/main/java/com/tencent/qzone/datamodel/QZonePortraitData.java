/*
 * Maps user uins to portrait image URLs, which are stored through CacheManager, and loads the
 * images. requestPortraits turns a uin array into one comma-separated batch request (type 5), and
 * buildRequest encrypts it. The reply, either a decoded service response or a raw packet, is split
 * into uin and URL pairs that are saved before observers get 303. loadPortrait looks up a saved
 * URL and asks ResLoader for the image, passing itself as notifier, so onComplete can raise 303
 * again when a load finishes. All image work depends on the observer's "isReadHead" preference,
 * which defaults to true.
 */
package com.tencent.qzone.datamodel;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.cache.CacheManager;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;

import java.util.ArrayList;

public class QZonePortraitData extends QZoneBaseData implements ResNotifier {
	static QZonePortraitData instance = null;
	String lastUrl = null;
	/**
	 * Fetched lazily from the observer and then kept; stays null while no observer is attached.
	 */
	SharedPreferences prefs = null;
	
	public static QZonePortraitData getInstance()
	{
		if (instance == null)
			instance = new QZonePortraitData();
		return instance;
	}

	//--------------------------------------------------------------------------------
	// Private Methods
	//--------------------------------------------------------------------------------
	private boolean isReadHeadEnabled() {
		// Returns false when there is no observer or it gives no preferences, so portraits stay
		// off until the preferences can be read.
		if (prefs == null) {
			UIDataObserver observer = (UIDataObserver)getObserver();
			if (observer == null) {
				return false;
			}
			prefs = observer.getPreferences();
		}
		if (prefs == null) {
			return false;
		}
		return prefs.getBoolean("isReadHead", true);

	}

	//--------------------------------------------------------------------------------
	// Public APIs
	//--------------------------------------------------------------------------------
	public Bitmap loadPortrait(long uin)
	{
		if (!this.isReadHeadEnabled()) {
			Log.d("portrait_debug","getReadSetting()=" + isReadHeadEnabled());
			return null;
		} else {
			// A null URL means none has been saved for this uin, so null is returned; this method
			// does not request the URL.
			String urlValue	= CacheManager.getPortraitUrl(uin);
			Log.d("portrait_dubug","urlValue =" + urlValue);
			if (urlValue != null) {
				// getImage is called twice, once for the log line and once for the returned value.
				Log.d("portrait_debug","图片=" + ResLoader.getInstance().getImage(urlValue, this));
				// Passing this as the notifier lets onComplete tell observers when a pending load
				// finishes.
				return ResLoader.getInstance().getImage(urlValue, this);
			}
		}
		return null;
	}

	/*---------------------------------------------
	 *
	 * Handling responses from server
	 *
	 *----------------------------------------------
	 */
	@Override
	public void onServiceResponse(Bundle request, FromServiceMsg response)
	{
		String datatype = response.serviceCmd;

		Bundle response_data = response.extraData;


		if ("QzoneService.FSgetUserPortrait".equals(datatype)) {
			String surl = null;

			if (response.resultCode == 1000)
			{
				long uin = request.getLong("uin");
				surl = response_data.getString("purl");

				// A single-portrait URL is saved, and observers notified, only for a positive uin
				// and a non-null URL.
				if (uin > 0 && surl != null) {
					long[] para = {uin};
					CacheManager.savePortraitUrl(uin, surl);
					notifyObserver(303);
				}
			} else {
				int errCode = response.getBusinessFailCode();
				handleErrorCode(errCode);
			}

		} else if ("QzoneService.FSgetUserPortraitBatch".equals(datatype)) {
			if (response.resultCode == 1000) {
				ArrayList purllist = response_data.getStringArrayList("purllist");
				// A missing or empty list returns without notifying observers.
				if (purllist == null || purllist.size() == 0)
					return;

				// entries have the form "uin|url"
				for (int i = 0; i < purllist.size(); i++) {
					String surl = (String) purllist.get(i);
					if (surl == null || surl.length() <= 0)
						continue;

					// split_index > 0 rejects entries with no "|" or a leading one; for example,
					// "12345|pic" saves URL "pic" for uin 12345. A non-numeric uin part makes
					// Long.valueOf throw out of this method, so later entries and the notification
					// are skipped.
					int split_index = surl.indexOf("|");
					if (split_index > 0 && split_index < surl.length()) {
						long uin = Long.valueOf(surl.substring(0, split_index));
						surl = surl.substring(split_index + 1, surl.length());
						CacheManager.savePortraitUrl(uin, surl);
					}
				}
				notifyObserver(303);
			} else {
				int errCode = response.getBusinessFailCode();
				handleErrorCode(errCode);
			}

		}

	}

	/**
	 * Mirrors the batch and single cases of onServiceResponse, but branches on request type,
	 * treats an inner ret of 0 as success and swallows every exception, including a bad uin in the
	 * batch list.
	 */
	@Override
	public void onPacketReply(Bundle request, byte[] reply, int version)
	{
		try
		{
			UniPacket packet = new UniPacket();
			packet.a("utf8");
			packet.a(reply);

			if (request == null) {
				return ;
			}

			Integer _iRet = (Integer) packet.b("iRet");

			boolean success = super.checkResult(_iRet.intValue());

			if (!success)
				return ;

			UniAttribute attr = new UniAttribute();
			{
				attr.a("utf8");

				Cryptor decr = new Cryptor();
				byte[] cannon = (byte[]) packet.b("cannon");
				byte[] uncannon = decr.a(cannon, QZoneContant.encodedBytes);
				attr.a(uncannon);
			}

			switch (request.getInt("QZ_requestTyPe"))
			{
				case 6: {
					int _ret = ((Integer) attr.b("ret")).intValue();
					if (_ret == 0) {
						// Type 6 keeps the uin as a long under "QZ_para_1", while type 5 keeps a
						// uin string there.
						long uin = request.getLong("QZ_para_1");
						String surl = (String) attr.b("purl");

						if (uin > 0 && surl != null) {
							long[] para = {uin};
							CacheManager.savePortraitUrl(uin, surl);
							notifyObserver(303);
						}
					} else {
						handleErrorCode(_ret);
					}

					break;
				}
				case 5: {
					int _ret = ((Integer) attr.b("ret")).intValue();
					if (_ret == 0) {
						ArrayList purllist = (ArrayList) attr.b("purllist");
						if (purllist == null || purllist.size() == 0)
							return;

						for (int i = 0; i < purllist.size(); i++) {
							String surl = (String) purllist.get(i);
							if (surl == null || surl.length() <= 0)
								continue;

							int split_index = surl.indexOf("|");
							if (split_index > 0 && split_index < surl.length()) {
								long uin = Long.valueOf(surl.substring(0, split_index));
								surl = surl.substring(split_index + 1, surl.length());
								CacheManager.savePortraitUrl(uin, surl);
							}
						}
						notifyObserver(303);
					} else {
						handleErrorCode(_ret);
					}
					break;
				}


			}
		}
		catch (Exception e)
		{
			// malformed replies are ignored
		}
	}

	/**
	 * Requests the portraits of the given uins in one batch, skipping duplicates and non-positive uins.
	 */
	public void requestPortraits(long[] uins)
	{
		String uinlist = null;
		for (int i = 0; i < uins.length; i++) {
			if (uins[i] > 0) {
				// k becomes the index of the first earlier equal uin, so only the first occurrence
				// is kept; for example, {5, 0, 5, 7} gives "5,7".
				int k = i;
				for (int j = 0; j < i; j++)
					if (uins[i] == uins[j]) {
						k = j;
						break;
					}
				if (i != k)
					continue;

				if (uinlist == null)
					uinlist = String.valueOf(uins[i]);
				else
					uinlist += "," + String.valueOf(uins[i]);
			}
		}
		// Nothing is sent when no uin is positive.
		if (uinlist != null && uinlist.length() > 0) {
			QZoneCheckData checkData = QZoneCheckData.getInstance();
			Bundle paras = new Bundle();
			paras.putInt("QZ_requestTyPe", 5);
			// The session uin and sid are also put in the bundle, though buildRequest reads them
			// again from QZoneCheckData.
			paras.putLong("QZ_new_uin", checkData.getUin());
			paras.putString("QZ_sid", checkData.getSid());
			paras.putString("QZ_para_1", uinlist);

			QZoneNetCMD _cmd = new QZoneNetCMD(paras, this);
			_cmd.startNetTask();

		}
	}

	@Override
	public boolean onComplete(ResTask task)
	{

        // Any finished load raises 303, but only while portraits are enabled.
        if(isReadHeadEnabled())
            notifyObserver(303);
        return true;

	}

	@Override
	public void onError(ResTask task, Exception error)
	{
		// nothing to do
	}

	@Override
	public boolean isSameRequest(Bundle request1, Bundle request2)
	{
		if (request1 == null || request2 == null)
			return false;

		int type = request1.getInt("QZ_requestTyPe");
		if (type != request2.getInt("QZ_requestTyPe"))
			return false;

		// Type 6 compares "QZ_para_1" as a long and type 5 as a string; any other type matches on type alone.
		switch (type)
		{
			case 6: {
				if (request1.getLong("QZ_para_1") != request2.getLong("QZ_para_1"))
					return false;
				break;
			}
			case 5: {
				if (!isSameString(request1.getString("QZ_para_1"), request2.getString("QZ_para_1")))
					return false;
				break;
			}
		}
		return true;
	}

	@Override
	public void clearData()
	{
	}

	@Override
	public void releaseInstance()
	{
		instance = null;
	}

	@Override
	public byte[] buildRequest(Bundle request)
	{
		UniPacket packet;
		try
	      {
	         // Returns null when the base class does not accept the bundle as pending.
	         if (!super.addPendingRequest(request))
	         {
	            return null;
	         }
	         packet = new UniPacket();
	         {
	        	 packet.a("utf8");
	             QZoneCheckData _data = QZoneCheckData.getInstance();
	             packet.a("uin",Long.valueOf(_data.getUin()));
	             packet.a("sid", _data.getSid());
	             packet.a("version", Integer.valueOf("1091030"));
	         }

	         UniAttribute _attr = new UniAttribute();
	         // Both types use the same server name; type 5 sends the uin string under "uinlist"
	         // and type 6 a long under "uin".
	         switch (request.getInt("QZ_requestTyPe")) {
			 case 5:
				 packet.c("QzoneServer");
				 packet.d("getUserPortraitBatch");
				 _attr.a("utf8");
				 _attr.a("uinlist", request.getString("QZ_para_1"));
				 break;
			 case 6:
				 packet.c("QzoneServer");
				 packet.d("getUserPortrait");
				 _attr.a("utf8");
				 _attr.a("uin", request.getLong("QZ_para_1"));
				 break;
			 default:
				 return null;
		 }

		 // Encrypted with the same key that onPacketReply uses to decrypt, and stored under
		 // "cannon".
		 Cryptor _cryptor = new Cryptor();
		 byte[] _uncannon = _attr.a();
		 byte[] _cannon = _cryptor.b(_uncannon, QZoneContant.encodedBytes);
		 packet.a("cannon", _cannon);
		return packet.a();
		} catch (Exception e) {
			return null;
		}
	}

}
