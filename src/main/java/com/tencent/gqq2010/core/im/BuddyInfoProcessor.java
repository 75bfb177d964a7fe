package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ProfileEchoMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.qq.ResProvider;

class BuddyInfoProcessor implements ImListener, IProcessor {

	/** 好友详细信息回包 */
	private GetInfoEchoMsg m_etInfoEcho = null;
	/** 好友详细信息 */
	private RedundantBuddyInfo m_bdBuddyInfo = null;
	/** 好友详细信息刷新标志 */
	private boolean m_bRefresh = true;
	/** 更新次数（每十次更新一下） */
	private int m_iCount = 0;
	
	/** HTTP 通道 */
	private HttpCommunicator m_hcHttpComm = null; 
	/** 头像时间戳 */
	private long m_lFaceTimeStamp = 0;
	/** 待设置的签名 */
	private String m_sPendingUrl = "";
	/** 头像编号 */
	private short m_sFaceID = -1;
	/** 获取头像 */
	private boolean m_bGetFace = false;
	private long m_lPendingUin;
	/** 未读消息数目（最多为99） */
	private long m_lUnreadNum;

	protected void resetState() {
		m_bdBuddyInfo = null;
		m_etInfoEcho = null;
		m_sFaceID = -1;
		m_lFaceTimeStamp = 0L;
		m_bGetFace = false;
		m_lUnreadNum = 0L;
		m_lPendingUin = 0L;
	}

	protected void resetRefresh() {
		enableRefresh();
	}

	/** 获取信息 */
	private synchronized void handleInfoEcho(GetInfoEchoMsg msg) {
		// In savings mode the avatar check and the uin info request are skipped.
		boolean mqqMode = !QQ.userData.isSavingMode();

		enableRefresh();
		if (mqqMode) {
			this.requestUinInfo();
			int iFace = QQ.userData.getFace();
			m_sFaceID = msg.face;
			// Avatar files are indexed by face / 3 + 1; for example, face 7 uses index 3.
			if (iFace != msg.face
					|| !ResProvider.hasAvatar(iFace / 3 + 1, QQ.userData.getSelfUin())) {
				m_bGetFace = true;
				// The echo keeps the local face, so updateFromEcho stores the old value; the
				// server's face waits in m_sFaceID until it has been fetched.
				msg.face = (short) iFace;
			}
			this.sendFaceQuery();
		}

		this.requestBuddyStatus();
		this.requestSelfInfo();

		m_etInfoEcho = msg;
		QQ.userData.updateFromEcho(msg);

		// The first echo creates the cached info; later echoes update it in place.
		if (m_bdBuddyInfo == null) {
			BuddyRecord buddyRecord = QQ.userData
					.toBuddyRecord();
			m_bdBuddyInfo = new RedundantBuddyInfo(buddyRecord, msg);
		}
		else {
			m_bdBuddyInfo.updateFrom(msg);
		}

		QQ.basicHandler.notifySelfInfoUpdated();
		QQ.basicHandler.refreshSelfInfo();
	}

	private void handleOffInfoEcho(GetOffInfoEchoMsg msg) {
		boolean mqqMode = false;

		// The signature from setPendingUrl is applied only when the result is 0.
		if (msg.result == 0) {
			mqqMode = true;
			if (m_bdBuddyInfo != null) {
				m_bdBuddyInfo.signature = m_sPendingUrl;
			}
			QQ.userData.setOffInfo(
					m_sPendingUrl, 0L);
		} 

		QQ.basicHandler.notifyOffInfoResult(mqqMode);
	}

	private void handleMqqInfoEcho(ImMsg msg) {
		MQQInfoEchoMsg imsg = (MQQInfoEchoMsg) msg;
		// Only the first entry of infoEchos is handled.
		handleInfoEcho(imsg.infoEchos[0]);
	}

	/** 更新登陆状态 */
	private void sendStatusRequest() {
		// Savings mode asks for info type 2, otherwise type 3; case 90 accepts both.
		boolean mqqMode = QQ.userData.isSavingMode();
		QQ.commEngine.requestUserInfo(QQ.userData.getSelfUin(),
				mqqMode ? (short) 2
						: (short) 3, this);
	}

	/** 刷新自己信息 */
	private void requestSelfInfo() {
		QQ.commEngine.requestProfile(QQ.userData.getSelfUin(), this);
	}

	private void requestUinInfo() {
		long[] aUinList = { QQ.userData.getSelfUin() };
		long[] aRandomList = { QQ.userData.getOffSeq() };
		QQ.commEngine.requestUinInfo(aUinList, aRandomList, this);
	}

	private void enableRefresh() {
		m_bRefresh = true;
		m_iCount = 0;
	}

	private void sendFaceQuery() {
		QQ.commEngine.requestFaceInfo((byte) 2, (short) 0, QQ.getUin(),
				this);
	}

	public void requestBuddyStatus() {
		long[] aUinList = { QQ.userData.getSelfUin() };
		QQ.commEngine.requestStatus(aUinList, this);
	}

	public void setSelfUin(long lSelfId) {
		QQ.userData.setMqqLevel(lSelfId);

		if (m_bdBuddyInfo != null)
			m_bdBuddyInfo.loginTime = lSelfId;
	}

	public void downloadFace(CustomFaceItem face) {
		// Needs a server ip, at least one uin, and a valid first uin; only the first uin and image
		// type are used.
		if (face.serverIp <= 0L || face.uins == null || face.count <= 0 || !QQ.isValidUin(face.uins[0]))
			return;

		try {
			String sHost = PkgTools.longToIp(face.serverIp);
			if (sHost != null && sHost.length() != 0) {
				String sUrl = (new StringBuilder()).append("http://").append(sHost).append(":80/").append("GetFile").toString();

				StringBuffer requestXml = new StringBuffer();
				requestXml.append("VERSION=").append(1)
						  .append("&SRCUSERTYPE=").append(1)
						  .append("&SRCUIN=").append(QQ.userData.getSelfUin())
						  .append("&DSTUSERTYPE=").append(1)
						  .append("&DSTUIN=").append(face.uins[0])
						  .append("&IMAGETYPE=").append(1)
						  .append("&SIGNSTRING=").append(face.signString)
						  .append("&SRC-IMAGE-TYPE=").append(
								  CustomFaceItem.IMAGE_TYPE_NAMES[face.imageTypes[0]])
						  .append("&TO-IMAGE-TYPE=").append("PNG");

				byte[] data = PkgTools.stringToBytes(requestXml.toString());

				HttpMsg msg = new HttpMsg(sUrl, data, this,
						true);

				msg.setRequestMethod("POST");
				// A BuddyRecord as user data is what lets onHttpResponse recognize the reply as an
				// avatar.
				msg.setUserData(QQ.userData.toBuddyRecord());
				msg.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				m_hcHttpComm.sendRequest(msg);
			}
		} catch (Exception e) {

		}
	}

	/** 命令回调 */
	@Override
	public void onMessage(ImMsg msg) {
		// For every command, reply code 1 is reported and handled no further.
		if (msg.getReplyCode() == 1) {
			QQError.reportCmdError(msg.getCommand(), msg.errorInfo);
			return;
		}

		switch (msg.getCommand()) {
		case 114:
			FriendFlagExEchoMsg flagEcho = (FriendFlagExEchoMsg) msg;
			if (flagEcho.type == 2) {
				// Flag bit 12 takes precedence: the face list is requested and no built-in face is
				// fetched.
				if (BuddyRecord.testBit(flagEcho.flag, (byte) 12)) {
					this.requestFaceList();
					return;
				}
				if (m_bGetFace) {
					fetchFace(m_sFaceID);
					return;
				}
				// Otherwise the server's face id is adopted and the cached avatar is removed.
				if (QQ.userData.getFace() != m_sFaceID) {
					ResProvider.removeAvatar(QQ.userData.getSelfUin(), true);
					QQ.userData.setFace(m_sFaceID);
				}
			}
			break;

		case 130:
			CustomFaceItem face = (CustomFaceItem) msg;
			// The avatar is downloaded only when its timestamp is newer than the stored one.
			if (face.result == 0 && face.count > 0 && face.timestamps[0] > QQ.userData.getFaceTimestamp()) {
				m_lFaceTimeStamp = face.timestamps[0];
				downloadFace(face);
			}
			break;

		case 131:

			switch (msg.getReplyCode()) {
			case 0:
				handleMqqInfoEcho(msg);
				break;
			}
			break;

		case 90:

			switch (msg.getReplyCode()) {
			case 0:
				GetInfoEchoMsg ret = (GetInfoEchoMsg) msg;
				switch (ret.infoType) {
				case 2:
				case 3:
					if (ret.uin == QQ.userData.getSelfUin()) {
						this.handleInfoEcho(ret);
					}
					break;
				}
				break;
			}
			break;

		case 106:

			switch (msg.getReplyCode()) {
			case 0:
				GetOffInfoEchoMsg msgoff = (GetOffInfoEchoMsg) msg;
				switch (msgoff.subType) {
				case 1:
					handleOffInfoEcho(msgoff);
					break;
				case 3:
					handleGroupStatus(msgoff.uins, msgoff.seqs, msgoff.signatures);
					break;
				}
				break;
			}
			break;

		case 142:
			ProfileEchoMsg piEcho = (ProfileEchoMsg) msg;
			if (piEcho.values != null && piEcho.values.length > 0) {
				long unreadCnt = piEcho.values[0];
				// Clamped before storing; for example, 150 becomes 99.
				setPendingUin(unreadCnt > 99 ? 99 : unreadCnt);
			}
			break;
		}
	}

	public void setHttpCommunicator(HttpCommunicator hcHttpComm) {
		m_hcHttpComm = hcHttpComm;
	}

	/**
	 * HTTP返回回调
	 * @param request 请求
	 * @param response 返回
	 */
	@Override
	public void onHttpResponse(HttpMsg request, HttpMsg response) {
		byte[] data = response.getResponseData();

		if (data != null) {

			// A 4-byte body is read as an unsigned error code, not as image data.
			if (data.length == 4) { 
				long lErrorCode = PkgTools.readUInt(data, 0);

				switch ((int) lErrorCode) {
				}
			} else {

				try {

					if (request.getUserData() instanceof BuddyRecord) {
						// A built-in face is stored with timestamp 0 and clears m_bGetFace; a
						// custom face keeps its server timestamp.
						if (m_bGetFace) {
							QQ.userData.setCustomFace(
									data, 0L);
							m_bGetFace = false;
						} else {
							QQ.userData.setCustomFace(
									data, m_lFaceTimeStamp);
						}

						QQ.basicHandler.onCustomFaceLoaded(
								(BuddyRecord) request.getUserData(), data);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onHttpError(HttpMsg request, HttpMsg response) {
	}

	/** 设置签名 */
	public void setPendingUrl(String sUrl) {
		m_sPendingUrl = sUrl;
		QQ.commEngine.setSignature(sUrl, this);
	}

	/**
	 * 命令回调
	 * @param shortEvent 命令
	 */
	@Override
	public void onStateChanged(short shortEvent) {
	}

	public void setRefreshEnabled(boolean bEnabled) {
		// This only ever clears m_bRefresh.
		if (m_bRefresh) {
			m_bRefresh = false;
		}
	}

	/** 刷新好友信息 */
	public void refreshBuddyInfo() {
		// A request is sent only when m_bRefresh is clear and m_iCount is 0 mod 10. After one send
		// the count is 1, so later calls return until enableRefresh resets it.
		if (m_bRefresh || (m_iCount % 10) != 0)
			return;

		sendStatusRequest();

		m_iCount++;
	}

	public void sendPacket(byte[] uNetData) {
		QQ.commEngine.sendPacket(uNetData, this);
	}

	public void handleGroupStatus(long[] lIdList, long[] lTypeList,
			String[] sStatusList) {
		// The arrays must be of equal, non-zero length; only the first entry is used, and only for
		// the user's own uin.
		if (lIdList.length != lTypeList.length
				|| lIdList.length != sStatusList.length || lIdList.length <= 0)
			return;

		if (lIdList[0] != QQ.userData.getSelfUin())
			return;

		if (m_bdBuddyInfo != null) {
			m_bdBuddyInfo.signature = sStatusList[0];
		}

		QQ.basicHandler.notifySignatureUpdated();

		QQ.userData.setOffInfo(sStatusList[0],
				lTypeList[0]);
	}

	public void requestFaceList() {
		long uin = QQ.getUin();
		byte type = 1;
		byte flag = 1;
		// Cleared so that the flag echo that follows does not fetch a built-in face.
		m_bGetFace = false;
		byte[] types = { type };
		long[] ids = { uin };
		byte[] flags = { flag };
		QQ.commEngine.requestFriendFlag(types, ids, flags, this);
	}

	public void setPendingUin(long unreadCount) {
		m_lPendingUin = unreadCount;
	}

	public void requestFaceIndex(short sFlag) {

		QQ.commEngine.sendFaceIndex(sFlag, this);
	}

	@Override
	public boolean onHttpStatus(HttpMsg request, HttpMsg response, int iNCount) {
		// Every failed request is retried.
		return true;
	}

	/** 获取好友详细信息 */
	public synchronized RedundantBuddyInfo getBuddyInfo() {
		// Before any echo, a placeholder is built from user data and m_bRefresh is cleared, which
		// lets refreshBuddyInfo send.
		if (m_bdBuddyInfo == null || m_etInfoEcho == null) {
			this.setRefreshEnabled(false);
			m_bdBuddyInfo = new RedundantBuddyInfo(QQ.userData
					.toBuddyRecord(), null);
		}

		return m_bdBuddyInfo;
	}

	public void setUnreadCount(long lCount) {
		m_lUnreadNum = lCount > 99 ? 99 : lCount;
	}

	public void fetchFace(short sNewFace) {
		// Negative face ids are ignored.
		if (sNewFace < 0)
			return;

		m_sFaceID = sNewFace;
		m_bGetFace = true;

		StringBuilder sbUrl = new StringBuilder();
		Config config = QQ.config;

		String sFaceURL = Config.getUrl((byte) 0x2a);
		// Faces 0, 1 and 2 all map to "1.png"; faces 3 to 5 map to "2.png".
		sbUrl.append(sFaceURL).append(m_sFaceID / 3 + 1).append(".png");

		HttpMsg msg = new HttpMsg(sbUrl.toString(), null,
				this, true);

		msg.setRequestMethod("GET");
		msg.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		m_hcHttpComm.sendRequest(msg);
		// Built-in faces have no server timestamp.
		m_lFaceTimeStamp = 0;
	}
}
