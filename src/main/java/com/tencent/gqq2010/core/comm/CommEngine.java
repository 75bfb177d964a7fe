package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.SocketDataListener;
import com.tencent.gqq2010.utils.TcpSocket;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The IM connection: owns the TcpSocket and the ImMsgPkger. Requests are built by the packer,
 * numbered with a sequence and sent; the reply carries the same sequence and is handed to the
 * listener given with the request. A request without reply is given up after TIMEOUT_TICKS calls
 * of onTimer (the core ticks every 500 ms), and its listener hears onStateChanged(cmd).
 * Packets nobody asked for go to the message handler. The net monitor also gets the
 * connection-level replies (0x49 key, 0x50 login, 0x51 logout, 0x66 kick-off, 0x75 redirect, 0x8b
 * mode), whoever asked for them.
 * <p>
 * Client-to-client sends (0x65) carry, after the target uin and length, a 2-byte type then the
 * payload: type 0 is buddy text (UTF-16BE), 0x0B an auto reply text, 0xA9 and 0xB5 file notices.
 */
public class CommEngine implements SocketDataListener {
	/** onTimer calls before an unanswered request is given up (30 s at 500 ms a tick). */
	public static final int TIMEOUT_TICKS = 60;

	private static final short CC_TEXT = 0;
	private static final short CC_AUTO_REPLY = 0x0B;
	private static final short CC_FILE = 0xA9;
	private static final short CC_FILE_ACTION = 0xB5;

	private static boolean enabled = true;

	public ImMsgPkger msgPacker = new ImMsgPkger();

	private final ImListener messageHandler;
	private NetMonitor monitor;
	private Config config;

	private String serverUrl;
	private TcpSocket socket;
	private final Buffer recvBuffer = new Buffer();

	private long uin;
	private String lastLc;
	private short seq = 0;
	private final Hashtable pending = new Hashtable();

	private static class Request {
		final short cmd;
		final ImListener listener;
		int ticks = 0;

		Request(short cmd, ImListener listener) {
			this.cmd = cmd;
			this.listener = listener;
		}
	}

	public CommEngine(ImListener messageHandler, NetMonitor monitor) {
		this.messageHandler = messageHandler;
		this.monitor = monitor;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public void setListener(NetMonitor monitor) {
		this.monitor = monitor;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/** The address as socket://host:port; without one connect uses the configured default. */
	public void setServerUrl(String url) {
		serverUrl = url;
	}

	public String getServer() {
		return serverUrl;
	}

	/** The key that encrypts packet bodies now. */
	public byte[] getPackerBuffer() {
		return msgPacker.sessionKey;
	}

	/** Opens a new socket to the server address; a previous one is closed first. */
	public synchronized void connect() {
		close();
		if ((serverUrl == null || serverUrl.length() == 0) && config != null) {
			serverUrl = config.getDefaultServerUrl();
		}
		if (serverUrl == null || serverUrl.length() == 0) {
			return;
		}
		socket = new TcpSocket();
		socket.configure(serverUrl, 0, 0, this);
		socket.open();
	}

	public synchronized void close() {
		if (socket != null) {
			socket.release();
			socket = null;
		}
		recvBuffer.clear();
	}

	/** Counts the waiting requests up and gives up those that waited too long. */
	public void onTimer() {
		Enumeration keys = pending.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Request r = (Request) pending.get(key);
			if (r != null && ++r.ticks > TIMEOUT_TICKS) {
				pending.remove(key);
				if (r.listener != null) {
					r.listener.onStateChanged(r.cmd);
				}
			}
		}
	}

	/**
	 * Sends a finished packet; the reply with the same sequence goes to listener (none if null).
	 * Without a socket the packet is lost and the request times out.
	 */
	public void dispatchImMsg(byte[] packet, ImListener listener) {
		if (packet == null || packet.length < ImMsg.OVERHEAD) {
			return;
		}
		if (listener != null) {
			pending.put(Short.valueOf(PkgTools.readShort(packet, 7)),
					new Request(PkgTools.readShort(packet, 5), listener));
		}
		TcpSocket s = socket;
		if (s != null) {
			s.send(packet);
		}
	}

	private synchronized short nextSeq() {
		seq++;
		if (seq == 0) {
			seq = 1;
		}
		return seq;
	}

	// ---- receiving ----

	/**
	 * Cuts the complete packets off the front of the buffer, using the length at offset 1. Bytes
	 * before a start byte, and a frame whose length or end byte is wrong, are skipped. Returns
	 * null when no packet is complete yet.
	 */
	public byte[][] splitPackets(Buffer buf) {
		java.util.Vector out = new java.util.Vector();
		while (true) {
			int start = 0;
			while (start < buf.size() && buf.byteAt(start) != ImMsg.START) {
				start++;
			}
			if (start > 0) {
				buf.take(start);
			}
			if (buf.size() < 3) {
				break;
			}
			int len = ((buf.byteAt(1) & 0xff) << 8) | (buf.byteAt(2) & 0xff);
			if (len < ImMsg.OVERHEAD) {
				buf.take(1);
				continue;
			}
			if (buf.size() < len) {
				break;
			}
			if (buf.byteAt(len - 1) != ImMsg.END) {
				buf.take(1);
				continue;
			}
			out.addElement(buf.take(len));
		}
		if (out.isEmpty()) {
			return null;
		}
		byte[][] pkgs = new byte[out.size()][];
		out.copyInto(pkgs);
		return pkgs;
	}

	@Override
	public void onDataReceived(byte[] data, int size, TcpSocket conn) {
		if (conn != socket) {
			return;
		}
		recvBuffer.append(data, size);
		byte[][] pkgs = splitPackets(recvBuffer);
		if (pkgs == null) {
			return;
		}
		if (monitor != null) {
			monitor.resetFailCount();
		}
		for (int i = 0; i < pkgs.length; i++) {
			// As in StatEngine, nothing a packet causes escapes the socket callback: TcpSocket
			// would take it for a read failure and drop the connection.
			try {
				handlePacket(pkgs[i]);
			} catch (Exception e) {
				QLog.logException(e);
			}
		}
	}

	@Override
	public void onSocketEvent(int event, String message, TcpSocket conn) {
		if (conn == socket && monitor != null) {
			monitor.onSocketError(event, message);
		}
	}

	/** Decrypts, parses and routes one packet. */
	void handlePacket(byte[] pkt) {
		short cmd = msgPacker.readCommand(pkt);
		if (cmd == -1) {
			return;
		}
		byte[] body = null;
		if (cmd != 0x49 && pkt.length > ImMsg.OVERHEAD) {
			body = msgPacker.decryptWithSessionKey(pkt);
			if (body == null) {
				body = msgPacker.decryptWithDefaultKey(pkt);
			}
			if (body == null) {
				return;
			}
		}
		ImMsg msg = msgPacker.parseImMsg(pkt, body);
		if (msg == null) {
			return;
		}
		Short key = Short.valueOf(PkgTools.readShort(pkt, 7));
		Request r = (Request) pending.get(key);
		boolean connectionLevel = isConnectionLevel(cmd);
		if (r != null && r.cmd == cmd) {
			pending.remove(key);
			r.listener.onMessage(msg);
			if (connectionLevel && monitor != null && r.listener != monitor) {
				monitor.onMessage(msg);
			}
		} else if (connectionLevel) {
			if (monitor != null) {
				monitor.onMessage(msg);
			}
		} else if (messageHandler != null) {
			messageHandler.onMessage(msg);
		}
	}

	/**
	 * Key, login, logout, kick-off, redirect and mode replies, which the net monitor follows
	 * whoever asked for them.
	 */
	private static boolean isConnectionLevel(short cmd) {
		return cmd == 0x49 || cmd == 0x50 || cmd == 0x51 || cmd == 0x66 || cmd == 0x75
				|| cmd == 0x8b;
	}

	// ---- login ----

	/** GET_KEY (0x49); lc and seed go in clear. */
	public void requestKey(long uin, String lc, String seed, ImListener l) {
		this.uin = uin;
		this.lastLc = lc;
		msgPacker.setSelfUin(uin);
		dispatchImMsg(msgPacker.buildGetKeyRequest(uin, nextSeq(), lc, seed), l);
	}

	/**
	 * Starts a login again: asks for a new key with the license code of the last requestKey. The
	 * LOGIN itself is sent by the listener when the key echo arrives.
	 */
	public void login(long uin, String password, String seed, ImListener l) {
		requestKey(uin, lastLc, seed, l);
	}

	/**
	 * LOGIN (0x50): the MD5 of the password behind the 16-byte login token (zeros when none is
	 * stored yet); lc rides as the extra parameter, groups as the group list.
	 */
	public void login(long uin, String password, short clientType, short status, String lc,
			long[] groups, byte[] loginToken, ImListener l) {
		this.uin = uin;
		byte[] token = new byte[16];
		if (loginToken != null) {
			System.arraycopy(loginToken, 0, token, 0, Math.min(16, loginToken.length));
		}
		short groupCount = (short) (groups == null ? 0 : groups.length);
		dispatchImMsg(msgPacker.buildLoginRequest(uin, nextSeq(), clientType, status,
				(short) 10, token, password, (short) 0, groupCount, groups,
				lc == null ? null : lc.getBytes()), l);
	}

	/** LIST (0x54): continues the list from seq and time of the last page (0, 0 at first). */
	public void requestList(long seq, long time, ImListener l) {
		dispatchImMsg(msgPacker.buildListRequest(uin, nextSeq(), seq, time), l);
	}

	/** QUERY_STAT2 (0x71) from the given uin on. */
	public void queryStatus(byte type, long fromUin, ImListener l) {
		dispatchImMsg(msgPacker.buildQueryStat2Request(uin, nextSeq(), type, fromUin), l);
	}

	/** Short command 0x57 carrying the status. */
	public void sendStatus(byte status, ImListener l) {
		dispatchImMsg(msgPacker.buildShortRequest(uin, nextSeq(), status), l);
	}

	/** Energy-save mode flag (0x8b). */
	public void sendModeRequest(byte mode, ImListener l) {
		dispatchImMsg(msgPacker.buildFrugalModeFlagRequest(uin, nextSeq(), mode), l);
	}

	/** Asks to enter energy-save mode (0x8a). */
	public void requestFrugalMode(ImListener l) {
		dispatchImMsg(msgPacker.buildFrugalModeRequest(uin, nextSeq()), l);
	}

	/**
	 * Resumes the session after energy-save sleep (0x8c): the 4-byte server address in front,
	 * then key, the uin text (sent as its MD5), status, the synced group codes and flag bytes.
	 */
	public void sendResume(byte[] serverAddress, byte[] key, String uinText, short status,
			long[] groups, byte[] flags, ImListener l) {
		dispatchImMsg(msgPacker.buildCustomFaceRequest(uin, nextSeq(), serverAddress, key, uinText,
				status, groups, flags), l);
	}

	// ---- buddies ----

	/** Nick and face page (0x69) from index. */
	public void getSimpleInfo(short index, ImListener l) {
		dispatchImMsg(msgPacker.buildGetSmpInfoRequest(uin, nextSeq(), index), l);
	}

	/** Signatures (0x6a sub 3) of the uins newer than the given times. */
	public void getOfflineInfo(long[] uins, long[] times, ImListener l) {
		stGetOffInfoC2S req = new stGetOffInfoC2S();
		req.subType = 3;
		req.count = (short) uins.length;
		req.uins = uins;
		req.times = times;
		dispatchImMsg(msgPacker.buildOffInfoRequest(uin, nextSeq(), req), l);
	}

	public void requestUinInfo(long[] uins, long[] times, ImListener l) {
		getOfflineInfo(uins, times, l);
	}

	public void requestFriendMembers(long[] uins, long[] times, ImListener l) {
		getOfflineInfo(uins, times, l);
	}

	/** Sets the own signature (0x6a sub 1). */
	public void setSignature(String text, ImListener l) {
		stGetOffInfoC2S req = new stGetOffInfoC2S();
		req.subType = 1;
		req.text = text;
		dispatchImMsg(msgPacker.buildOffInfoRequest(uin, nextSeq(), req), l);
	}

	/** Remarks page (0x6b sub 0) from index. */
	public void getFriendMembers(byte index, ImListener l) {
		stGetFriendMemoC2S req = new stGetFriendMemoC2S();
		req.subType = 0;
		req.startIndex = index;
		dispatchImMsg(msgPacker.buildFriendMemoRequest(uin, nextSeq(), req), l);
	}

	/** Remark of one buddy (0x6b sub 3). */
	public void requestOfflineInfo(long buddy, ImListener l) {
		stGetFriendMemoC2S req = new stGetFriendMemoC2S();
		req.subType = 3;
		req.uin = buddy;
		dispatchImMsg(msgPacker.buildFriendMemoRequest(uin, nextSeq(), req), l);
	}

	/** Sets a remark (0x6b). */
	public void sendAddRequest(byte type, long buddy, String remark, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendMemRequest(uin, nextSeq(), type, buddy, remark), l);
	}

	/** Buddy flags (0x72): sub 1 a page from index, sub 2 one buddy. */
	public void getFriendFlagEx(byte sub, short index, long buddy, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendFlagRequest(uin, nextSeq(), sub, index, buddy), l);
	}

	public void requestFaceInfo(byte sub, short index, long buddy, ImListener l) {
		getFriendFlagEx(sub, index, buddy, l);
	}

	/** Profile (0x5a) of the given type (1 nick, 2 short, 3 full). */
	public void getBuddyInfo(long buddy, short type, ImListener l) {
		dispatchImMsg(msgPacker.buildGetUserInfoRequest(uin, nextSeq(), type, buddy), l);
	}

	public void requestInfo(long buddy, short type, ImListener l) {
		getBuddyInfo(buddy, type, l);
	}

	public void requestUserInfo(long buddy, short type, ImListener l) {
		getBuddyInfo(buddy, type, l);
	}

	/** Own key/value profile (0x8e). */
	public void requestProfile(long self, ImListener l) {
		dispatchImMsg(msgPacker.buildProfileRequest(uin, nextSeq()), l);
	}

	/** Status query (0x8f), one type per uin. */
	public void getStatusList(byte[] types, long[] uins, ImListener l) {
		dispatchImMsg(msgPacker.buildQueryStatusRequest(uin, nextSeq(), types, uins), l);
	}

	/** Mobile binding info (0x83 type 1). */
	public void getMqqInfo(long[] uins, ImListener l) {
		dispatchImMsg(msgPacker.buildMQQInfoRequest(uin, nextSeq(), (byte) 1, uins), l);
	}

	/** Mobile online states (0x83 type 2). */
	public void requestStatus(long[] uins, ImListener l) {
		dispatchImMsg(msgPacker.buildMQQInfoRequest(uin, nextSeq(), (byte) 2, uins), l);
	}

	/** Mobile states (0x84 type 1). */
	public void getMqqIngInfo(long[] uins, ImListener l) {
		dispatchImMsg(msgPacker.buildMQQIngRequest(uin, nextSeq(), (byte) 1, uins), l);
	}

	/** Custom faces (0x82) of the uins. */
	public void getBuddyState(byte[] types, long[] uins, byte[] flags, ImListener l) {
		dispatchImMsg(msgPacker.buildCustomFaceQueryRequest(uin, nextSeq(), types, uins, flags), l);
	}

	public void requestFriendFlag(byte[] types, long[] uins, byte[] flags, ImListener l) {
		getBuddyState(types, uins, flags, l);
	}

	/** Mail state (0x79). */
	public void requestRecords(byte type, ImListener l) {
		dispatchImMsg(msgPacker.buildQMailRequest(uin, nextSeq(), type), l);
	}

	public void resendRequest(byte type, ImListener l) {
		requestRecords(type, l);
	}

	/** Profile upload (0x55) of the face index. */
	public void sendFaceIndex(short face, ImListener l) {
		dispatchImMsg(msgPacker.buildProfileUploadRequest(uin, nextSeq(), face, new byte[0]), l);
	}

	/** Extension request (0x89) with the given type/value pairs. */
	public void sendPacket(byte[] pairs, ImListener l) {
		dispatchImMsg(msgPacker.buildExtRequest(uin, nextSeq(), pairs), l);
	}

	// ---- search and adding buddies ----

	/** Search page (0x6f). */
	public void requestList(byte kind, byte country, byte province, byte mark, ImListener l) {
		dispatchImMsg(msgPacker.buildFingerMRequest(uin, nextSeq(), kind, country, province, mark),
				l);
	}

	/** Search by age and gender (0x5b). */
	public void requestRange(short index, short ageRange, short gender, ImListener l) {
		dispatchImMsg(msgPacker.buildFingerRequest(uin, nextSeq(), index, ageRange, gender), l);
	}

	/** Search by nick (0x78). */
	public void sendTextRequest(String nick, ImListener l) {
		dispatchImMsg(msgPacker.buildFingerByNickRequest(uin, nextSeq(), 0, nick, null, 0), l);
	}

	/** Add-friend request (0x93) with a text. */
	public void sendAddFriend(long buddy, short type, String text, ImListener l) {
		dispatchImMsg(msgPacker.buildAddFriendRequest(uin, nextSeq(), (byte) type, buddy,
				text == null ? null : PkgTools.encodeString(text)), l);
	}

	/** Add-friend request (0x93) with raw data. */
	public void sendDataRequest(byte type, long buddy, byte[] data, ImListener l) {
		dispatchImMsg(msgPacker.buildAddFriendRequest(uin, nextSeq(), type, buddy, data), l);
	}

	public void sendFlagRequest(byte type, long buddy, byte[] data, ImListener l) {
		sendDataRequest(type, buddy, data, l);
	}

	/** How a buddy accepts requests (0x91). */
	public void requestValidateInfo(long buddy, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendValidateRequest(uin, nextSeq(), buddy), l);
	}

	/** The question a buddy asks (0x92). */
	public void requestAddQuestion(long buddy, ImListener l) {
		dispatchImMsg(msgPacker.buildAddFriendQuestionRequest(uin, nextSeq(), buddy), l);
	}

	/** Announces a changed buddy (0x5e). */
	public void sendBuddyUpdate(long buddy, ImListener l) {
		dispatchImMsg(msgPacker.buildAckRequest(uin, nextSeq(), buddy), l);
	}

	/** Confirms the change (0x5d). */
	public void confirmUpdate(long buddy, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendMemoRequestStr(uin, nextSeq(), buddy, (short) 0, null),
				l);
	}

	// ---- buddy groups (0x6c) ----

	public void sendGroupQuery(byte sub, byte group, long value, ImListener l) {
		stGetFriendGroupInfoC2S req = new stGetFriendGroupInfoC2S();
		req.subCmd = sub;
		req.groupId = group;
		req.uin = value;
		dispatchImMsg(msgPacker.buildFriendGroupInfoRequest(uin, nextSeq(), req), l);
	}

	public void sendGroupString(byte sub, long value, byte group, String name, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendGroupTextRequest(uin, nextSeq(), sub, value, group, name),
				l);
	}

	public void sendGroupNamed(byte sub, long value, byte group, String name, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendGroupNameRequest(uin, nextSeq(), sub, value, group, name),
				l);
	}

	public void sendGroupData(byte sub, long value, byte count, byte[] data, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendGroupDataRequest(uin, nextSeq(), sub, value, count, data),
				l);
	}

	public void sendGroupByte(byte sub, long value, byte group, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendGroupRequest(uin, nextSeq(), sub, value, group), l);
	}

	public void sendBuddyGroupBatch(byte sub, long value, short count, byte[] data, ImListener l) {
		dispatchImMsg(msgPacker.buildFriendGroupShortRequest(uin, nextSeq(), sub, value, count, data),
				l);
	}

	// ---- chat groups (0x6d, 0x70) ----

	public void requestGroupInfo(long group, ImListener l) {
		dispatchImMsg(msgPacker.buildUinGroupRequest(uin, nextSeq(), group), l);
	}

	public void requestGroupMemberInfo(long group, long[] members, ImListener l) {
		dispatchImMsg(msgPacker.buildGroupMemberIdsRequest(uin, nextSeq(), group, members), l);
	}

	public void requestGroupMemberStatus(long group, ImListener l) {
		dispatchImMsg(msgPacker.buildGroupMemStatRequest(uin, nextSeq(), group), l);
	}

	/** Group receive settings (0x70): one state per group code. */
	public void sendGroupStates(short count, byte[] states, long[] codes, ImListener l) {
		dispatchImMsg(msgPacker.buildStatusRequest(uin, nextSeq(), count, states, codes), l);
	}

	public void sendGroupText(long group, String text, ImListener l) {
		dispatchImMsg(msgPacker.buildGroupMsgRequest(uin, nextSeq(), group,
				PkgTools.encodeString(text)), l);
	}

	// ---- client to client (0x65) ----

	private void sendCC(long to, short type, byte[] payload, ImListener l) {
		byte[] pairs = new byte[2 + payload.length];
		PkgTools.writeShort(pairs, 0, type);
		PkgTools.writeBytes(pairs, 2, payload, payload.length);
		dispatchImMsg(msgPacker.buildPairsRequest(uin, nextSeq(), to, (short) pairs.length, pairs),
				l);
	}

	private static byte[] join(byte[] head, byte[] tail) {
		byte[] tailBytes = tail == null ? new byte[0] : tail;
		byte[] out = new byte[head.length + tailBytes.length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(tailBytes, 0, out, head.length, tailBytes.length);
		return out;
	}

	public void sendBuddyText(long to, String text, ImListener l) {
		sendCC(to, CC_TEXT, PkgTools.encodeString(text), l);
	}

	/** Auto reply text; type is sent in front of the text. */
	public void sendSessionCommand(long to, byte type, String text, byte[] extra, ImListener l) {
		sendCC(to, CC_AUTO_REPLY, join(new byte[] { type }, join(PkgTools.encodeString(text), extra)),
				l);
	}

	/** File notice: state code then the file uuid. */
	public void sendCCBytePacket(long to, byte state, byte[] uuid, ImListener l) {
		sendCC(to, CC_FILE, join(new byte[] { state }, uuid), l);
	}

	/** Sets the state of the file uuid on the server (0x90, type 2): 0 uploaded, 3 taken. */
	public void sendBytesByte(long to, byte[] uuid, byte state, ImListener l) {
		dispatchImMsg(msgPacker.buildOfflineFileDataRequest(uin, nextSeq(), state, to,
				(short) uuid.length, uuid), l);
	}

	/** File offer: action 1, type, size (4), name length (2), name, key. */
	public void sendCCDataPacket(long to, String name, byte[] key, byte type, long size,
			ImListener l) {
		byte[] nameBytes = PkgTools.encodeString(name);
		byte[] head = new byte[8 + nameBytes.length];
		head[0] = 1;
		head[1] = type;
		PkgTools.writeUInt(head, 2, size);
		PkgTools.writeShort(head, 6, (short) nameBytes.length);
		PkgTools.writeBytes(head, 8, nameBytes, nameBytes.length);
		sendCC(to, CC_FILE_ACTION, join(head, key), l);
	}

	/** File action: action code then the file key. */
	public void sendCmdLongBytes(long to, byte action, byte[] key, ImListener l) {
		sendCC(to, CC_FILE_ACTION, join(new byte[] { action }, key), l);
	}

	/** File action with a result: action, result, file key. */
	public void sendTypedPacket(long to, byte action, byte result, byte[] key, ImListener l) {
		sendCC(to, CC_FILE_ACTION, join(new byte[] { action, result }, key), l);
	}

	// ---- offline files (0x90) ----

	public void sendComplexPacket(long to, byte[] fileKey, byte[] fileMd5, short fileType,
			long fileSize, String fileName, byte[] sessionInfo, byte[] signature, String note,
			ImListener l) {
		dispatchImMsg(msgPacker.buildOfflineFileUploadRequest(uin, nextSeq(), to, fileKey, fileMd5,
				fileType, fileSize, fileName, sessionInfo, signature, note), l);
	}

	public void sendThreeLongs(long from, long to, long session, ImListener l) {
		dispatchImMsg(msgPacker.buildOfflineFileRequest(uin, from, to, session, nextSeq()), l);
	}

	/** File list page: first the file id, then the start index. */
	public void sendShortPair(short fileId, short start, ImListener l) {
		dispatchImMsg(msgPacker.buildOfflineFileInfoRequest(uin, nextSeq(), fileId, start,
				(short) 0), l);
	}

	public void sendCmdBytesAlt(byte[] data, ImListener l) {
		dispatchImMsg(msgPacker.buildOfflineFileListRequest(uin, nextSeq(), data), l);
	}

	// ---- verification code ----

	/** Verification code (0x77): type 1 asks for a picture, 2 sends the answer. */
	public void sendRequest(byte type, String text, ImListener l) {
		dispatchImMsg(msgPacker.buildFingerByNickRequest2(uin, nextSeq(), type, text), l);
	}
}
