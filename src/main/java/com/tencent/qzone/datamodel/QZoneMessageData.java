/*
 * Keeps an in-memory cache of one owner's guest messages and exchanges request bundles with the
 * server through QZoneNetCMD. Callers build a Bundle keyed by "QZ_requestTyPe" (100 list, 101
 * single message, 102 add, 103 reply), and buildRequest turns it into an encrypted packet. The
 * reply comes back either as a decoded service response, handled by onServiceResponse and keyed by
 * service command name, or as a raw packet, handled by onPacketReply and keyed by request type.
 * Both paths update uin, total, messageList and guestMessage and then notify observers with a
 * numeric code. A successful reply triggers a fresh fetch of the parent message so its list entry
 * is replaced with the server's copy.
 */
package com.tencent.qzone.datamodel;

import android.os.Bundle;

import cannon.GuestMessage;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.datamodel.DataFileAccess.MessageAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QZoneMessageData extends QZoneBaseData
{
	final private String tag = this.getClass().getSimpleName();
	/**
	 * Lazily created singleton; releaseInstance nulls it, so the next getInstance builds a new
	 * object with empty caches.
	 */
	static QZoneMessageData instance = null;
	/**
	 * Owner whose messages are cached; getMessage with a different uin discards both caches before
	 * looking anything up.
	 */
	long uin = 0L;
	int pageNo = 1;
	int total = 0;
	int pageSize = 20;
	/**
	 * Raw list of GuestMessage: replaced on page 1, appended to on later pages, and single entries
	 * are swapped in place when a message is refetched.
	 */
	List messageList  = null;
	/**
	 * Last single message returned by a type 101 fetch; clearData drops it.
	 */
	GuestMessage guestMessage = null;

	public static QZoneMessageData getInstance()
	{
		if (instance == null)
			instance = new QZoneMessageData();
		return instance;
	}
	//--------------------------------------------------------------------------------
	// Public API
	//--------------------------------------------------------------------------------

	public GuestMessage getMessage(long Muin,int msgid)
	{
		// Switching owner empties both caches, so a message from another owner's list is never
		// returned for this msgid.
		if (uin != Muin) {
			uin = Muin;
			messageList = null;
			guestMessage = null;
		}
		GuestMessage message = null;
		// Checks the single-message cache first, then scans the list; the scan does not stop at a
		// match, so if two entries share a msgid the later one is returned.
		if (guestMessage != null && guestMessage.msgid == msgid)
		{
			message = guestMessage;
		} else {
			if(messageList!=null){
				for(int i = 0; i < messageList.size(); i++) {
					GuestMessage m = (GuestMessage) messageList.get(i);
					if (m.getMsgid() == msgid)
						message = m;
				}
			}
		}

		// On a miss this returns null at once and requests the message in the background; once the
		// reply sets guestMessage and notifies 309, a second call finds it.
		if (message == null)
		{
			fetchMessage(Muin, msgid);
		}
		return message;
	}

	/**
	 * With 3 cached messages the array is [uin, sender1, sender2, sender3]; requestPortraits then
	 * drops repeats and non-positive values before sending one batch. messageList must be non-null
	 * when this is called.
	 */
	public void loadPortraits(long uin)
	{
		// the first slot holds the given uin, the rest the message senders
		long[] owneruinlist = new long[messageList.size() + 1];
		int index = 0;

		owneruinlist[index++] = uin;

		Iterator iterator = messageList.iterator();
		while (iterator.hasNext()) {
			GuestMessage message = (GuestMessage) iterator.next();
			owneruinlist[index++] = message.userid;
		}

		QZonePortraitData.getInstance().requestPortraits(owneruinlist);
	}

	/**
	 * The reply handlers read "ownerid" and "messageid" back from this same bundle to refetch the
	 * message, so these keys must match what they read.
	 */
	public void sendReply(long hostuin, int msgid, int archive, String content)
	{
		Bundle paras = new Bundle();

		paras.putInt("QZ_requestTyPe", 103);

		paras.putLong("ownerid", hostuin);
		paras.putInt("messageid", msgid);
		paras.putInt("archive", archive);
		paras.putString("content", content);

		QZoneNetCMD cmd = new QZoneNetCMD(paras, this);
		cmd.startNetTask();
	}
	/**
	 * Sends the reply with archive 0.
	 */
	public void sendReply(long uin, int msgid, String content)
	{
		this.sendReply(uin, msgid, 0, content);
	}
	//--------------------------------------------------------------------------------
	// Message Handlers
	//--------------------------------------------------------------------------------
	@Override
	public void onServiceResponse(Bundle request, FromServiceMsg response)
	{

		// Decoded-response path: branches on the service command name rather than the request
		// type, and treats resultCode 1000 as success.
		String datatype = response.serviceCmd;
		boolean success = response.isSuccess();

		Bundle response_data = response.extraData;

		if ("QzoneService.FSgetMessageList".equals(datatype)) {
			if (response.resultCode == 1000)
			{
				// The cached owner is taken from the request bundle, not from the response.
				this.uin = request.getLong("uin");
				this.total = response_data.getInt("total");

				// An empty result resets the list only for page 1; an empty later page leaves
				// earlier pages as they are.
				if (total <= 0) {
					if (request.getInt("pn") == 1) {
						this.messageList = new ArrayList();
					}
				} else {

					//parse the result
					List mList = new ArrayList();
					// Each element is a byte array that is wrapped in a JceInputStream and read
					// into a new GuestMessage.
					ArrayList tmpList = (ArrayList) response_data.getSerializable("messageBytes");
					if (tmpList != null) {
						for (int i = 0; i < tmpList.size(); i++) {
							JceInputStream inputStream = new JceInputStream((byte[]) tmpList.get(i));
							GuestMessage message = new GuestMessage();
							message.a(inputStream);
							mList.add(message);
						}
					}
					// Page 1 replaces the cache and persists it through MessageAccess; later pages
					// are appended in memory only and are not saved.
					if (request.getInt("pn") == 1) {
						this.messageList = mList;
						MessageAccess.getInstance().saveMessages(messageList, request.getLong("uin"));
					} else {
						// Appending starts a new list if none is present.
						if (messageList == null) {
							this.messageList = new ArrayList();
						}
						for (int i = 0; i < mList.size(); i++) {
							messageList.add(mList.get(i));
						}
					}
					// Runs after the list is updated, so it requests portraits for every page
					// loaded so far, not just the new one.
					loadPortraits(request.getLong("uin")); //load the images of messages
				}
				// Observers are notified even when total is zero.
				notifyObserver(3082);
			}
			else {
				int errCode = response.getBusinessFailCode();
				if (errCode == -4) {
					notifyObserverWithMessage(-10006, "该条内容不存在");
				} else {
					// -3 also clears the cached list and saves the empty list before the generic
					// error handling.
					if (errCode == -3) {
						this.messageList = new ArrayList();
						MessageAccess.getInstance().saveMessages(messageList, request.getLong("uin"));
					}
					handleErrorCode(errCode);
				}

			}

		}
		else if ("QzoneService.FSgetMessage".equals(datatype)) {

			if (response.resultCode == 1000)
			{
				// The decoded message replaces guestMessage and overwrites the first list entry
				// with the same msgid; a message absent from the list is held only in
				// guestMessage.
				guestMessage = new GuestMessage();
				byte[] bytes = response_data.getByteArray("messageBytes");
				JceInputStream inputStream = new JceInputStream(bytes);
				guestMessage.a(inputStream);

				if (guestMessage != null && messageList != null) {
					int count = messageList.size();
					for (int i = 0; i < count; i++) {

						GuestMessage m = (GuestMessage) messageList.get(i);

						if (m.msgid == guestMessage.msgid) {
							messageList.set(i, guestMessage);
							break;
						}
					}
				}
				notifyObserver(309);
			}
			else {
				int errCode = response.getBusinessFailCode();
				if (errCode == -4) {
					notifyObserverWithMessage(-10006, "该条内容不存在");
				} else {
					handleErrorCode(errCode);
				}
			}


		}
		else if ("QzoneService.FSaddMessage".equals(datatype)) {
			if (response.resultCode == 1000)
			{
				QZoneFeedData.getInstance().setMoodPosted(true);
				notifyObserver(308);
			}
			else {
				int errCode = response.getBusinessFailCode();
				if (errCode == -4) {
					notifyObserverWithMessage(-10006, "该条内容不存在");
				} else {
					handleErrorCode(errCode);
				}
			}

		}
		else if ("QzoneService.FSaddMessageReply".equals(datatype)) {
			// Success notifies the UI first, then refetches the parent message; the 309
			// notification for the updated message comes later, from that fetch's reply.
			if (response.resultCode == 1000)
			{
				notifyUiObserver(5001);
				QZoneFeedData.getInstance().setMoodPosted(true);
				fetchMessage(request.getLong("ownerid"), request.getInt("messageid"));
			}
			else {
				int errCode = response.getBusinessFailCode();
				if (errCode == -4) {
					notifyObserverWithMessage(-10006, "该条内容不存在");
				} else {
					handleErrorCode(errCode);
				}
			}


		}
	}

	@Override
	public synchronized void onPacketReply(Bundle request, byte[] reply, int version)
	{
		// Raw-packet path: decodes the outer packet, checks iRet through checkResult, decrypts the
		// "cannon" bytes with the shared key and reads the inner attributes; any exception,
		// including a failed cast of a missing field, ends the method silently.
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

			{
				// Here success is an inner "ret" of zero or more, unlike the service path, which
				// checks resultCode.
				int type = request.getInt("QZ_requestTyPe");
				int _ret = ((Integer) attr.b("ret")).intValue();
				if (_ret >= 0) {
					// Only list and single-message replies update the cached owner; add and reply
					// leave it unchanged.
					if (type == 100 || type == 101)
						this.uin = request.getLong("uin");
					switch (type)
					{
						case 100:
							this.total = ((Integer) attr.b("total")).intValue();

							if (total <= 0) {
								if (request.getInt("pn") == 1) {
									this.messageList = new ArrayList();
								}
							} else {

								List tmpList = (List) attr.b("messagelist");

								if (request.getInt("pn") == 1) {
									// The server's list object itself becomes the cache, so later
									// pages are appended into it.
									this.messageList = tmpList;
									MessageAccess.getInstance().saveMessages(messageList, request.getLong("uin"));
								} else {
									// Later pages rely on page 1 having set messageList.
									for (int i = 0; i < tmpList.size(); i++) {
										messageList.add(tmpList.get(i));
									}
								}
								//get possible new portaits
								loadPortraits(request.getLong("uin"));
							}
							notifyObserver(3082);

							break;

						case 101:

							guestMessage = (GuestMessage) attr.b("message");

							if (guestMessage != null && messageList != null) {
								//find it in list & replace
								int count = messageList.size();
								for (int i = 0; i < count; i++) {

									GuestMessage m = (GuestMessage) messageList.get(i);

									if (m.msgid == guestMessage.msgid) {
										messageList.set(i, guestMessage);
										break;
									}
								}
							}
							notifyObserver(309);
							break;

						case 102:
							QZoneFeedData.getInstance().setMoodPosted(true);
							notifyObserver(308);
							break;

						case 103:

							notifyUiObserver(5001);
							QZoneFeedData.getInstance().setMoodPosted(true);
							fetchMessage(request.getLong("ownerid"), request.getInt("messageid"));
							break;
					}
				} else {

					// A failed reply (type 103) always reports error 201 with a fixed message
					// whatever the ret value; other types follow the same -4 and -3 rules as the
					// service path.
					if (type == 103) {
						notifyObserverError(201, "评论发表不成功!");
					} else {
						if (_ret == -4) {
							notifyObserverWithMessage(-10006, "该条内容不存在");
						} else {
							// The empty list is only cleared and persisted for list requests.
							if (type == 100 && _ret == -3) {
								this.messageList = new ArrayList();
								MessageAccess.getInstance().saveMessages(messageList, request.getLong("uin"));
							}
							handleErrorCode(_ret);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// malformed replies are ignored
		}
	}

	@Override
	public boolean isSameRequest(Bundle request1, Bundle request2)
	{
		if (request1 == null || request2 == null)
			return false;

		// Two bundles match when their types match and, for that type, the key fields below match;
		// for example, two type 100 bundles with the same uin and pn match even if their ps values
		// differ. Types outside 100–103 match on type alone.
		int type = request1.getInt("QZ_requestTyPe");

		if (!(type == request2.getInt("QZ_requestTyPe"))) {
			return false;
		}

		switch (type)
		{
			case 103: {
				if (request1.getLong("ownerid") != request2.getLong("ownerid"))
					return false;
				if (request1.getInt("messageid") != request2.getInt("messageid"))
					return false;
				if (!isSameString(request1.getString("content"), request2.getString("content")))
					return false;
				break;
			}
			case 100: {
				if (request1.getLong("uin") != request2.getLong("uin"))
					return false;
				if (request1.getInt("pn") != request2.getInt("pn"))
					return false;


				break;
			}
			case 101: {
				if (request1.getLong("uin") != request2.getLong("uin"))
					return false;
				if (request1.getInt("msgid") != request2.getInt("msgid"))
					return false;

				break;
			}
			case 102: {

				if (request1.getLong("ownerid") != request2.getLong("ownerid"))
					return false;
				if (request1.getInt("msgid") != request2.getInt("msgid"))
					return false;
				if (!isSameString(request1.getString("content"), request2.getString("content")))
					return false;

				break;
			}
		}
		return true;
	}

	@Override
	public void clearData()
	{
		// Only the single-message cache is dropped; messageList, uin and total are kept.
		guestMessage = null;
	}


	/**
	 * The result lands in guestMessage and replaces the matching list entry, after which observers
	 * get 309.
	 */
	public void fetchMessage(long Muin, int mid)
	{
		Bundle paras = new Bundle();

		paras.putInt("QZ_requestTyPe", 101);
		paras.putLong("uin", Muin);
		paras.putInt("msgid", mid);
		QZoneNetCMD cmd = new QZoneNetCMD(paras, this);
		cmd.startNetTask();
	}

	@Override
	public void onRequestSucceeded(Bundle request)
	{
		// For type 100, observers also get 3080 once the base handling has run.
		if (request != null) {
			super.onRequestSucceeded(request);

			int type = request.getInt("QZ_requestTyPe");
			switch (type) {
				case 100:
					notifyObserver(3080);
					break;
			}
		}
	}

	@Override
	public void releaseInstance()
	{
		// Clears only the static reference; code still holding the old object keeps using it.
		instance = null;
	}
	@Override
	public byte[] buildRequest(Bundle request)
	{
		UniPacket packet;
		try
	      {
	         // Returns null without building a packet when the base class does not accept the
	         // bundle as pending.
	         if (!super.addPendingRequest(request))
	         {
	            return null;
	         }

	         packet = new UniPacket();
	         {
	            QZoneCheckData _data = QZoneCheckData.getInstance();
	            // The session uin and sid come from QZoneCheckData, not from the bundle; the
	            // request's own uin goes inside the encrypted attributes.
	            packet.a("uin",Long.valueOf(_data.getUin()));
	            packet.a("sid", _data.getSid());
	            packet.a("utf8");
	            packet.a("version", Integer.valueOf("1091030"));
	            	packet.c("MessageServer");
	         }

	         UniAttribute _attr = null;

	         int type = request.getInt("QZ_requestTyPe");
	         // Each type sets the method name and fills its attributes from the bundle keys that
	         // the handlers later read back; an unknown type returns null.
	         switch (type) {
				case 100:
					packet.d("getMessageList");
					_attr = new UniAttribute();
					{
						_attr.a("utf8");
						_attr.a("uin", Long.valueOf(request.getLong("uin")));
						_attr.a("ps", Integer.valueOf(request.getInt("ps")));
						_attr.a("pn", Integer.valueOf(request.getInt("pn")));
					}
					break;

				case 101:
					packet.d("getMessage");
					_attr = new UniAttribute();
					{
						_attr.a("utf8");
						_attr.a("uin", Long.valueOf(request.getLong("uin")));
						_attr.a("msgid", Integer.valueOf(request.getInt("msgid")));
					}
					break;
				case 102:
					packet.d("addMessage");
					_attr = new UniAttribute();
					{
						_attr.a("utf8");
						_attr.a("ownerid", Long.valueOf(request.getLong("ownerid")));
						_attr.a("isshowsign", Boolean.valueOf(request.getBoolean("isshowsign")));
						_attr.a("content", request.getString("content"));
					}
					break;
				case 103:
					packet.d("addMessageReply");
					_attr = new UniAttribute();
					{
						_attr.a("utf8");
						_attr.a("ownerid", Long.valueOf(request.getLong("ownerid")));
						_attr.a("messageid", Integer.valueOf(request.getInt("messageid")));
						_attr.a("archive", Integer.valueOf(request.getInt("archive")));
						_attr.a("content", request.getString("content"));
					}
					break;

				default:
					return null;

			}
			 if (_attr == null)
			 {
				return null;
			 }
			 else
			 {
				// The attribute bytes are encrypted with QZoneContant.encodedBytes and stored
				// under "cannon"; onPacketReply reverses this with the same key.
				Cryptor _cryptor = new Cryptor();
				byte[] _uncannon = _attr.a();
				byte[] _cannon = _cryptor.b(_uncannon, QZoneContant.encodedBytes);
					packet.a("cannon", _cannon);

				return packet.a();
			}

		}
		catch (Exception e)
		{
			// Any encoding failure yields null, just as a refused or unknown request does.
			return null;
		}
	}

}
