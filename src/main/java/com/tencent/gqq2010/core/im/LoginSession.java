/*
 * Runs the login handshake as a poll-driven state machine. poll() sends GET_KEY, LOGIN, LIST and
 * QUERY_STAT_2 in turn and waits for each echo, while onMessage() handles the echoes and moves
 * step forward through setState. LIST and QUERY_STAT_2 replies arrive in pages, tracked by listSeq
 * and statSeq. Because stopped starts true, nothing is sent until restartSession() runs.
 * abortSession() ends the sequence. After login, a separate HTTP request fetches a sid, and
 * reportError posts the command log.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.config.ADParser;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.net.HttpMsg;
import com.tencent.gqq2010.net.IProcessor;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.qq.UICore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

/**
 * 账号登录会话生命周期管理。
 * <p>
 * 负责登录流程（GET_KEY → LOGIN → LIST → QUERY_STAT_2）的发送与响应处理。
 */
class LoginSession implements ImListener, IProcessor {

	/**
	 * Failed HTTP requests for the sid or the error report are dropped without any action.
	 */
	@Override
	public void onHttpError(HttpMsg request, HttpMsg response) {
	}

	/**
	 * Paging cursor from the last LIST echo, sent with the next LIST request. resetState sets it
	 * back to 0, so a new login starts from the first page.
	 */
	private long listSeq = 0;

	private long listTime = 0;

	/**
	 * Largest uin seen in the last QUERY_STAT_2 page, sent as the start point of the next status
	 * query.
	 */
	private long statSeq = 0;

	/**
	 * While true, poll() returns at once. It starts true, so no request goes out until
	 * restartSession() calls resume().
	 */
	public boolean stopped = true;

	/**
	 * Counts redirects in onConnectFailed, where the fourth one gives up. Only resetKeys clears
	 * it, so it carries across restartSession.
	 */
	private int failCount = 0;

	private boolean sessionActive = false;

	private byte[] serverKey = new byte[0];

	private byte[] clientKey = new byte[0];

	private boolean keyReady = false;

	private byte[] tokenA = new byte[0];

	private byte[] tokenB = new byte[0];

	private byte[] tokenC = new byte[0];

	private boolean retryPending = false;

	/**
	 * Login state: 0 idle, 1 send GET_KEY, 2 wait for its echo, 3 send LOGIN, 4 wait, 5 send LIST,
	 * 6 wait, 7 send QUERY_STAT_2, 8 wait.
	 */
	private int step = 0;

	/**
	 * Polls spent in the current wait step; 30 of them make one timeout.
	 */
	private int stepTicks = 0;

	private int stepRetries = 0;

	private boolean paused = false;

	/**
	 * Server time from the LOGIN echo. It is compared with the cached list timestamp to decide
	 * whether LIST can be skipped.
	 */
	private long loginTime = 0;

	/**
	 * Comma-separated logs of commands sent and received, with matching parenthesised times. They
	 * are cleared on each restart and sent by reportError.
	 */
	private String sendCmds = "";

	private String sendTimes = "";

	private String recvCmds = "";

	private String recvTimes = "";

	private boolean retryDone = false;

	private HttpCommunicator communicator = null;

	/**
	 * A single reusable request for the sid; onHttpResponse recognises its reply with equals.
	 */
	HttpMsg sidRequest = new HttpMsg("", new byte[0], this, true);

	/**
	 * Searched for in the lowercased response body, so it must itself be lowercase.
	 */
	String successMarker = "result=0";

	String failMarker = "result=1";

	/**
	 * 24 hours in milliseconds. A stored sid younger than this is reused.
	 */
	long sidRefreshInterval = 86400000L;

	/**
	 * Each call restarts the timeout counters, so the new step gets its full 30 ticks and its one
	 * resend.
	 */
	private synchronized void setState(int state) {
		this.step = state;
		this.stepTicks = 0;
		this.stepRetries = 0;
	}

	private void sendGetKey() {
		QQ.commEngine.requestKey(uin, QQ.getAccount(),
				QQ.getSeed(), this);
	}

	private long uin;

	private String password;

	private short pollInterval;

	private short flags;

	/**
	 * Takes the listener as a parameter, so the LOGIN echo can go to a listener other than this
	 * session; sendLogin passes this.
	 */
	void sendRequest(ImListener listener) {
		QQ.commEngine.login(uin, password, pollInterval,
				(short) 0, QQ.getAccount(), null, QQ.userData.getLoginToken(),
				listener);
	}

	private void sendLogin() {
		sendRequest(this);
	}

	private void sendList() {
		QQ.commEngine.requestList(listSeq, listTime, this);
	}

	private void sendQueryStat2() {
		QQ.commEngine.queryStatus((byte) 2, statSeq, this);
	}

	private void onKeyFetched() {
		// GET_KEY 成功，推进到 LOGIN 阶段
		this.setState(3); // 移到 LOGIN
		//动画通知
		QQ.basicHandler.notifyStep((short) 2);
	}

	/**
	 * Runs after a successful LOGIN echo. It reloads lists when they are empty or belong to
	 * another uin. It then finishes at once through onLoginSuccess when the cache matches
	 * loginTime, or it marks the cache stale and goes to step 5 to fetch LIST. The sid refresh
	 * starts in both cases.
	 */
	private void login() {
		this.applyFlags(true);
		if (QQ.userData.getBuddies().size() == 0
				|| QQ.userData.buddies.selfUin != QQ.userData.getSelfUin()) {
			QQ.userData.reloadLists();
		}
		// 本地缓存与服务器一致时跳过 LIST
		if (QQ.userData.getLastTimestamp() == this.loginTime
				&& QQ.userData.isCacheValid() && QQ.userData.isCacheComplete()) {
			this.onLoginSuccess();
		} else {
			QQ.userData.setCacheValid(false);
			this.setState(5);
		}
		QQ.basicHandler.notifyStep((short) 3);
		this.refreshSid();
	}

	/**
	 * Reached from login() when the cache is current, or from the final LIST page. It stores
	 * loginTime as the cache timestamp for the next login to compare against.
	 */
	private void onLoginSuccess() {
		// 列表就绪，推进到 QUERY_STAT2 阶段
		this.sessionActive = true;
		QQ.userData.setLastTimestamp(this.loginTime);
		this.setState(7); // 移到 QUERY_STAT2
		this.syncGroups();
		QQ.buddyManager.resetState();
		QQ.buddyManager.shutdown();
		QQ.basicHandler.onBuddiesReady();
		QQ.basicHandler.notifyStep((short) 4);
		QQ.basicHandler.showStatus(QQ.userData.getStatus());
	}

	/**
	 * Runs on the last QUERY_STAT_2 page or after its second timeout, so startup finishes even
	 * without a status reply. Step returns to 0 before the buddy loops restart.
	 */
	private void onStartupComplete() {
		// QUERY_STAT2 返回，全部完成
		this.stop();
		this.resetState();
		// 好友列表: the loops run again (onLoginSuccess stopped them all), first the nicknames and
		// faces page by page (0x69)
		QQ.buddyManager.shutdown();
		QQ.buddyManager.stopRunning();
		QQ.buddyManager.pauseFriendSync();
		QQ.serverController.setRefreshEnabled(true);
		QQ.buddyManager.rebuildCachedList();
		if (!QQ.userData.isSavingMode()) {
			QQ.buddyManager.requestStatusSync();
		} else {
			QQ.buddyManager.refreshAll();
		}
		QQ.groupInfoController.saveGroups();
		QQ.commEngine.sendStatus((byte) 5, QQ.statusController);
	}

	/**
	 * Bit 0 of flags is the group-mask setting. If it differs from the stored flag, or no records
	 * are stored, group states are reset or marked changed. Otherwise the stored group types are
	 * copied back onto known groups. In both cases the current groups and the flag are saved for
	 * the next login.
	 */
	private void syncGroups() {
		// 将群的列表信息，更新到数据
		boolean groupFlag = (this.flags & 1) != 0;
		long[] ls = QQ.userData.getGroupRecords();
		if ((groupFlag != QQ.userData.isMaskFlag()) || (ls == null)) {
			// bit 1 set: group messages refused (state 0); else taken (state 1)
			if (groupFlag)
				QQ.groupInfoController.resetGroupStates();
			else
				QQ.groupInfoController.markGroupsChanged();
		} else {
			for (int i = 0; i < ls.length; ++i) {
				// 低 32 位为群号，高位字节为群类型
				long id = ls[i] & 0xffffffffL;
				// Example: record 0x0000000300001234 gives id 0x1234 and type 3. Because of the
				// byte cast, type values above 127 come out negative.
				byte groupType = (byte) (int) (ls[i] >> 32 & 255L);
				QGroupInfoRecord group = QQ.groupInfoController.findGroup(id);
				if (group != null)
					group.setGroupType(groupType);
			}
		}
		QQ.userData.setGroupRecords(QQ.groupInfoController.getGroupCodes(),
				QQ.groupInfoController.getGroupTypes());
		QQ.userData.setMaskFlag(groupFlag);
	}

	private void clearLog() {
		this.sendCmds = "";
		this.sendTimes = "";
		this.recvCmds = "";
		this.recvTimes = "";
	}

	/**
	 * Example: after GET_KEY and then LOGIN, sendCmds is "GET_KEY,LOGIN" and sendTimes holds two
	 * parenthesised dates in the same order.
	 */
	private void recordSend(String cmd) {
		if (this.sendCmds.length() == 0)
			this.sendCmds = cmd;
		else
			this.sendCmds = this.sendCmds + "," + cmd;
		Date d = new Date(System.currentTimeMillis());
		if (this.sendTimes.length() == 0) {
			this.sendTimes = "(" + d.toString() + ")";
		} else
			this.sendTimes = this.sendTimes + ",(" + d.toString() + ")";
	}

	private void recordRecv(String cmd) {
		if (this.recvCmds.length() == 0)
			this.recvCmds = cmd;
		else
			this.recvCmds = this.recvCmds + "," + cmd;
		Date d = new Date(System.currentTimeMillis());
		if (this.recvTimes.length() == 0) {
			this.recvTimes = "(" + d.toString() + ")";
		} else
			this.recvTimes = this.recvTimes + ",(" + d.toString() + ")";
	}

	/**
	 * Returns -1 for an invalid uin and -2 for a null or empty password, and stores nothing in
	 * those cases. Otherwise it stores the credentials and returns 0. Bit 0x2 picks pollInterval
	 * 40 instead of 10.
	 */
	private int prepareLogin(long uin, String password, short flags) {
		int err;
		if (!QQ.isValidUin(uin)) {
			err = -1;
		} else if (password != null && password.length() != 0) {
			this.uin = uin;
			this.password = password;
			this.flags = flags;
			if ((this.flags & 0x2) != 0)
				this.pollInterval = 40;
			else
				this.pollInterval = 10;
			err = 0;
		} else {
			err = -2;
		}
		return err;
	}

	/**
	 * Copies flag bits into userData. Bits 0x4 and 0x400 go into self info, and 0x8 through 0x100
	 * go into hints. When fl is set, bit 0x2 chooses login state 40 or 10. pollInterval becomes
	 * the status.
	 */
	private void applyFlags(boolean fl) {
		boolean autoUpload = (this.flags & 0x4) != 0;
		boolean bfalse = (this.flags & 0x200) != 0;
		boolean socketEnabled = (this.flags & 0x400) != 0;
		QQ.userData.setSelfInfo(this.uin, this.password, autoUpload, true, socketEnabled);
		QQ.userData.setHints((this.flags & 0x10) != 0,
				(this.flags & 0x20) != 0, (this.flags & 0x40) != 0,
				(this.flags & 0x80) != 0, (this.flags & 0x100) != 0,
				(this.flags & 0x8) != 0);
		if (fl)
			if ((this.flags & 0x2) != 0)
				QQ.userData.setLoginState((short) 40);
			else
				QQ.userData.setLoginState((short) 10);
		QQ.userData.setStatus(this.pollInterval);
	}

	/**
	 * Rebuilds flags from userData, reversing applyFlags. Auto login forces both 0x400 and 0x4.
	 * Example: a quiet hint and login state 40, with nothing else set, give 8|2 = 10.
	 */
	private void updateFlags() {
		int invisible = QQ.userData.isQuietHint() ? 8 : 0;
		int pollMode = QQ.userData.getLoginState() == 40 ? 2 : 0;
		int groupFlag = QQ.userData.isMaskFlag() ? 1 : 0;
		int notify = QQ.userData.isVibrateHint() ? 16 : 0;
		int autoUpload = QQ.userData.isFlag() ? 4 : 0;
		int socketEnabled;
		if (QQ.userData.isAutoLogin()) {
			socketEnabled = 1024;
			autoUpload = 4;
		} else {
			socketEnabled = 0;
		}
		this.setFlags(invisible | (pollMode | groupFlag) | autoUpload | notify | socketEnabled);
	}

	private void applyBuddyChanges(long[] uins, byte[] types,
			byte[] values) {
		// All three arrays must be non-null, non-empty and of equal length. Type 4 adds a
		// group, type 1 adds a buddy with the value as its group slot, and other types are ignored.
		if ((uins == null) || (types == null)
				|| (values == null)
				|| (uins.length != types.length)
				|| (uins.length != values.length)
				|| (uins.length == 0))
			return;
		for (int i = 0; i < uins.length; ++i)
			if (types[i] == 4)
				QQ.groupInfoController.addGroup(uins[i]);
			else if (types[i] == 1) {
				BuddyRecord record = new BuddyRecord(uins[i],
						(short) 1);
				record.setGroupId(values[i]);
				QQ.buddyManager.registerBuddy(record);
			}
	}

	/**
	 * Returns the prepareLogin code. Only 0 starts the session, so a bad uin or password leaves
	 * the current state untouched.
	 */
	protected int startSession(long uin, String password,
			short flags) {
		int err = this.prepareLogin(uin, password, flags);
		if (err == 0)
			this.restartSession();
		return err;
	}

	/**
	 * 轮询登录会话状态，驱动重发逻辑。
	 */
	public void poll() {
		if (this.stopped)
			return;
		// While paused, the step counters stay at zero, so no timeout fires. On the 1201st paused
		// poll, a packet is forwarded and the session stops.
		if (this.paused) {
			this.stepTicks = 0;
			this.stepRetries = 0;
			this.idleTicks += 1;
			if (this.idleTicks > 1200) {
				QQ.recordManager.forwardPacket((byte) -1, (byte) -1, "", null);
				this.idleTicks = 0;
				this.stopped = true;
			}
			return;
		}

		// Odd steps send a request and move to the next even step, which waits. In a wait step,
		// the first 30-tick timeout resends once and the second gives up. Each request therefore
		// goes out at most twice.
		switch (this.step) {
			case 1: // VERIFY_KEY → 发送 GET_KEY
				this.sendGetKey();
				this.setState(2); // 移到 WAIT_KEY_ECHO
				this.recordSend("GET_KEY");
				break;
			case 2: // WAIT_KEY_ECHO
				this.stepTicks += 1;
				if (this.stepTicks >= 30) {
					this.stepRetries += 1;
					this.stepTicks = 0;
					if (this.stepRetries >= 2) {
						tryResend(10); // GET_KEY 错误码
						return;
					}
					this.sendGetKey();
				}
				break;
			case 3: // LOGIN
				this.sendLogin();
				this.setState(4);
				this.recordSend("LOGIN");
				break;
			case 4: // WAIT_LOGIN_ECHO
				this.stepTicks += 1;
				if (this.stepTicks >= 30) {
					this.stepRetries += 1;
					this.stepTicks = 0;
					if (this.stepRetries >= 2) {
						tryResend(13); // LOGIN 错误码
						return;
					}
					this.sendLogin();
				}
				break;
			case 5: // ALLINFO → 发送 LIST
				this.sendList();
				this.setState(6); // 移到 WAIT_ALLINFO_ECHO
				this.recordSend("LIST");
				break;
			case 6: // WAIT_ALLINFO_ECHO
				this.stepTicks += 1;
				if (this.stepTicks >= 30) {
					this.stepRetries += 1;
					this.stepTicks = 0;
					if (this.stepRetries >= 2) {
						tryResend(17); // ALLINFO 错误码
						return;
					}
					this.sendList();
				}
				break;
			// Before the status query, group lists are requested when group sync is on; otherwise
			// the group controller is only marked active.
			case 7: // QUERY_STAT2
				if (!QQ.userData.isGroupSyncEnabled()) {
					QQ.groupController.markActive();
				} else {
					QQ.groupController.requestGroupList();
					QQ.basicHandler.onGroupSync();
				}
				this.sendQueryStat2();
				this.setState(8); // 移到 WAIT_QUERY_STAT2_ECHO
				this.recordSend("QUERY_STAT_2");
				break;
			case 8: // WAIT_QUERY_STAT2_ECHO
				this.stepTicks += 1;
				if (this.stepTicks >= 30) {
					this.stepRetries += 1;
					this.stepTicks = 0;
					// A QUERY_STAT_2 timeout does not fail the login: startup completes with
					// whatever statuses have arrived.
					if (this.stepRetries >= 2) {
						this.onStartupComplete();
						return;
					}
					this.sendQueryStat2();
				}
				break;
		}
	}

	/**
	 * 暂停期间累计的轮询次数。
	 */
	private int idleTicks = 0;

	/**
	 * Handles a redirect echo (result 2). Calls one to three abort and restart at the given
	 * address; the fourth aborts and reports. Callers set step 1 after this returns.
	 */
	protected void onConnectFailed(long ip, byte[] port) {
		// 超过 3 次放弃，否则切换到服务器返回的地址重新登录
		this.failCount += 1;
		if (this.failCount > 3) {
			this.abortSession();
			QQError.reportOfflineError(3);
		} else {
			this.abortSession();
			String host = PkgTools.ipToString(ip);
			String portStr = PkgTools.portToString(port);
			String url = "socket://" + host + ":" + portStr;
			QQ.statusController.setServerUrl(url);
			this.restartSession();
		}
	}

	/**
	 * 接收 IM 通信层推送的消息（GET_KEY、LOGIN、LIST、QUERY_STAT_2）。
	 */
	@Override
	public void onMessage(ImMsg msg) {
		// Echoes are handled under the QQ.reservedIds lock and dropped once QQ has stopped
		// running. Each echo is logged before its result is checked, so failures still appear in
		// the error report.
		synchronized (QQ.reservedIds) {
			if (!QQ.isRunning())
				return;
			switch (msg.getCommand()) {
				case 73:
					this.recordRecv("GET_KEY");
					break;
				case 84:
					this.recordRecv("LIST");
					break;
				case 80:
					this.recordRecv("LOGIN");
					break;
				case 113:
					this.recordRecv("QUERY_STAT_2");
			}

			// result == 1 表示命令级错误
			if (msg.getResult() == 1) {
				this.abortSession();
				QQError.reportCmdError(msg.getCommand(), msg.message);
				return;
			}

			switch (msg.getCommand()) {
				case 80:
					// Ignored while stopped or once the LIST steps have begun, so a late LOGIN
					// echo cannot rerun login().
					if (this.stopped || this.step > 4)
						return;
					LoginEchoMsg loginEcho = (LoginEchoMsg) msg;
					this.loginTime = loginEcho.serverTime;
					this.serverIp = loginEcho.loginIp;
					this.sessionId = loginEcho.sessionId;
					// Results 0, 12 and 14 all count as a successful login.
					switch (msg.getResult()) {
						case 0:
						case 12:
						case 14:
							this.setAllKeys(loginEcho.serverKey, loginEcho.clientKey,
									loginEcho.tokenA, loginEcho.tokenB,
									loginEcho.tokenC);
							QQ.offlineFilePool.clearControllers();
							QQ.offlineFilePool.activate();
							// the reserved records (system messages and those the config names)
							QQ.buddyManager.reloadReservedRecords();
							QQ.buddyManager.findReservedRecord(loginEcho.reservedId);
							// The server's login token is kept only when none is stored yet.
							if ((loginEcho.loginToken != null)
									&& (QQ.userData.getLoginToken() == null)) {
								QQ.userData.setLoginToken(loginEcho.loginToken,
										QQ.getUin());
							}
							this.login();
							if (Config.needsSave) {
								Config.needsSave = false;
								QQManager.config.save();
							}
							break;
						case 4:
							this.abortSession();
							QQ.basicHandler.showMessage(msg.message,
									true);
							ADParser.parse(msg.message
									.trim());
							break;
						case 3:
							this.abortSession();
							QQ.basicHandler.showMessage(msg.message,
									false);
							break;
						case 2:
							this.onConnectFailed(
									loginEcho.redirectIp,
									loginEcho.redirectPort);
							this.setState(1);
							break;
						case 10:
							this.abortSession();
							QQError.reportOfflineError(31);
							break;
						case 11:
							this.abortSession();
							QQError.reportOfflineError(32);
							break;
						case 13:
							this.abortSession();
							QQError.reportOfflineError(33);
					}
					break;
				case 73:
					GetKeyEchoMsg getkeyEcho = (GetKeyEchoMsg) msg;
					switch (msg.getResult()) {
						case 0:
							this.onKeyFetched();
							break;
						case 2:
							this.onConnectFailed(getkeyEcho.redirectIp,
									getkeyEcho.redirectPort);
							this.setState(1);
							break;
						case 10:
							this.abortSession();
							QQError.reportOfflineError(31);
							break;
						case 11:
							this.abortSession();
							QQError.reportOfflineError(32);
							break;
						case 13:
							this.abortSession();
							QQError.reportOfflineError(33);
					}
					break;
				case 84:
					switch (msg.getResult()) {
						case 0:
							ListEchoMsg listEcho = (ListEchoMsg) msg;
							if (listEcho.result != 0)
								return;
							// A positive seq at or below the last one is a page already seen and
							// is skipped, and a seq of 0 or less marks the last page. Example: seq
							// 5, then 9, each request the next page through step 5; a repeated 9
							// is ignored; 0 applies the changes and finishes.
							if ((listEcho.seq > 0L)
									&& (listEcho.seq <= this.listSeq)) {
								return;
							}
							this.listSeq = listEcho.seq;
							this.listTime = listEcho.time;
							// 序号不大于 0 表示列表已全部收到
							if (this.listSeq <= 0L) {
								// Errors from the final page are swallowed so that login still
								// completes.
								try {
									this.applyBuddyChanges(
											listEcho.uins,
											listEcho.types,
											listEcho.values);
								} catch (Exception e) {
								}
								QQ.userData.startRefresh();
								this.onLoginSuccess();
								QQ.userData.startSync();
								QQ.recordManager.flushPendingMessages();
							} else {
								this.setState(5);
								this.applyBuddyChanges(
										listEcho.uins,
										listEcho.types,
										listEcho.values);
							}
							break;
						default:
							break;
					}
					break;
				case 113:
					switch (msg.getResult()) {
						case 0:
							QueryStat2EchoMsg queryEcho = (QueryStat2EchoMsg) msg;
							// The largest uin in this page becomes the cursor for the next query.
							// endFlag 0 means more pages follow, so step 7 sends another
							// QUERY_STAT_2.
							int maxIdx = BuddyListManager
									.indexOfMax(queryEcho.uins);
							this.statSeq = queryEcho.uins[maxIdx];
							if (queryEcho.endFlag == 0) {
								this.setState(7);
								QQ.buddyManager.updateRecordFields(
										queryEcho.uins,
										queryEcho.statuses,
										queryEcho.clientTypes,
										queryEcho.extras);
							} else {
								QQ.buddyManager.updateRecordFields(
										queryEcho.uins,
										queryEcho.statuses,
										queryEcho.clientTypes,
										queryEcho.extras);
								this.onStartupComplete();
							}
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	public void setCommunicator(HttpCommunicator communicator) {
		this.communicator = communicator;
	}

	/**
	 * Parses only the sid reply. If the body contains successMarker, the text after the last '='
	 * following "3g_sid=" is trimmed, URL-decoded and stored. Example: "result=0&3g_sid=ab%2Bc"
	 * yields "ab+c".
	 */
	@Override
	public void onHttpResponse(HttpMsg req, HttpMsg resp) {
		QLog.log("sid", "decode" + req.getRequestId());
		if (this.sidRequest.equals(req)) {
			byte[] bytes = resp.getResponseData();
			String authenticationInfo = PkgTools.decodeString(bytes, 0,
					bytes.length);
			authenticationInfo = authenticationInfo.trim();
			String lowerInfo = authenticationInfo.toLowerCase();
			if (lowerInfo.indexOf(this.successMarker) != -1) {
				String token = "3g_sid=";
				int i = lowerInfo.indexOf(token);
				if (i != -1) {
					authenticationInfo = authenticationInfo.substring(i);
					i = authenticationInfo.lastIndexOf('=');
					if (i != -1) {
						authenticationInfo = authenticationInfo.substring(
								i + 1).trim();
						try {
							authenticationInfo = URLDecoder.decode(
									authenticationInfo, "utf-8");
						} catch (UnsupportedEncodingException ue) {
						}
						QQ.userData.setSid(authenticationInfo);
					}
				}
			}
		}
	}

	@Override
	public boolean onHttpStatus(HttpMsg req, HttpMsg resp, int resource) {
		return true;
	}

	@Override
	public void onStateChanged(short status) {
	}

	protected void setTokenC(byte[] tokenC) {
		this.tokenC = tokenC;
	}

	/**
	 * Installs clientKey as the crypt key and replaces tokenA, while tokenB and tokenC are kept.
	 */
	protected void setKeys(byte[] serverKey, byte[] clientKey,
			byte[] getKeyToken) {
		this.serverKey = serverKey;
		this.clientKey = clientKey;
		QQ.setCryptKey(clientKey);
		this.keyReady = true;
		this.tokenA = getKeyToken;
	}

	/**
	 * Used on a successful LOGIN echo; replaces both keys and all three tokens.
	 */
	protected void setAllKeys(byte[] serverKey, byte[] clientKey,
			byte[] tokenA, byte[] tokenB, byte[] tokenC) {
		this.serverKey = serverKey;
		this.clientKey = clientKey;
		QQ.setCryptKey(clientKey);
		this.keyReady = true;
		this.tokenA = tokenA;
		this.tokenB = tokenB;
		this.tokenC = tokenC;
	}

	/**
	 * 当前步骤超时后切换到下一个服务器重新登录；没有可用服务器时上报错误。
	 *
	 * @return 会话未停止时返回 true
	 */
	public boolean tryResend(int errType) {
		// Aborts first, then asks the config for the server after the current one: from the main
		// list when QQ.isSessionFlag() holds, otherwise from the backup list. Only when none is
		// left does it report errType and send the command log. It returns false only when already
		// stopped.
		if (this.stopped)
			return false;
		this.abortSession();
		String url = null;
		if (QQ.isSessionFlag()) {
			url = QQ.config.nextServer(QQ.statusController.getServerUrl());
		} else {
			url = QQ.config.nextBackupServer(QQ.statusController.getServerUrl());
		}
		if ((url != null) && (url.length() > 0)) {
			QQ.statusController.setServerUrl(url);
			this.restartSession();
		} else {
			QQError.reportOfflineError(errType);
			this.reportError();
		}
		return true;
	}

	/**
	 * 终止当前会话，保存连接并停止轮询。
	 */
	public void abortSession() {
		// Step and counters return to 0, but keys, tokens and failCount remain; resetKeys clears
		// the keys and failCount.
		this.stop();
		this.resetState();
		QQ.statusController.saveConnection();
	}

	/**
	 * Truncated to short; every bit used in this class lies in the low 11 bits.
	 */
	public void setFlags(int flags) {
		this.flags = (short) flags;
	}

	/**
	 * Also rebuilds flags from userData through updateFlags, replacing any earlier setFlags value.
	 */
	public void setPollInterval(short pollInterval) {
		this.pollInterval = pollInterval;
		this.updateFlags();
	}

	/**
	 * 重置登录序列状态。
	 */
	protected synchronized void resetState() {
		// Clears the paging cursors too, so the next LIST and QUERY_STAT_2 start from the first
		// page.
		this.step = 0;
		this.stepTicks = 0;
		this.stepRetries = 0;
		this.listSeq = 0;
		this.listTime = 0;
		this.statSeq = 0;
		this.retryPending = false;
		this.retryDone = false;
	}

	/**
	 * Clears the keys and the redirect count; the tokens are left unchanged.
	 */
	protected void resetKeys() {
		this.failCount = 0;
		this.sessionActive = false;
		this.serverKey = new byte[0];
		this.clientKey = new byte[0];
		this.keyReady = false;
	}

	protected boolean isSessionActive() {
		return this.sessionActive;
	}

	protected boolean isKeyReady() {
		return this.keyReady;
	}

	protected byte[] getTokenA() {
		return this.tokenA;
	}

	protected byte[] getTokenB() {
		return this.tokenB;
	}

	protected byte[] getTokenC() {
		return this.tokenC;
	}

	/**
	 * retryPending is cleared before restarting, so each pending retry restarts at most once, and
	 * none once retryDone is set.
	 */
	protected void retryIfPending() {
		if ((this.retryPending) && (!this.retryDone)) {
			this.retryPending = false;
			this.restartSession();
		}
	}

	/**
	 * Clears the log so that an error report covers only this attempt. resetState zeroes step,
	 * resume clears stopped, and setState(1) makes the next poll send GET_KEY; the connection
	 * opens last.
	 */
	protected void restartSession() {
		this.sessionActive = false;
		this.clearLog();
		this.paused = false;
		QQ.basicHandler.notifyStep((short) 1);
		this.resetState();
		this.resume();
		this.setState(1);
		QQ.statusController.connect();
	}

	/**
	 * Installs the UI handlers, rebuilds the buddy list and arms its timers. Server refresh is
	 * enabled unless saving mode is on.
	 */
	public void onLoggedIn() {
		this.sessionActive = true;
		UICore.getQQ().setEventHandlers(UICore.getInstance().basicUIHandler,
				UICore.getInstance().groupUIHandler);
		QQ.setSmsEventHandler(UICore.getInstance().smsEventHandler);
		QQ.buddyManager.rebuildCachedList();
		QQ.buddyManager.armPollTimer();
		QQ.buddyManager.scheduleStatusSync();

		QQ.groupInfoController.pauseGroupSync();
		QQ.serverController.setRefreshEnabled(!QQ.userData.isSavingMode());
		QQ.statusController.markOnline();
	}

	/**
	 * Acts only when isFlag() or the Qzone hint is set. A stored sid longer than 2 characters and
	 * younger than sidRefreshInterval is reused. Example: a sid saved 25 hours ago (90,000,000 ms)
	 * is fetched again. communicator must already be set through setCommunicator.
	 */
	protected void refreshSid() {
		if (QQ.userData.isFlag() || QQ.userData.isQzoneHint()) {
			String sid = QQ.userData.getSid();
			long waitTime = QQ.userData.getSidTimestamp();
			if ((sid != null) && (sid.length() > 2)) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - waitTime <= this.sidRefreshInterval)
					return;
			}
			String url = Config.getUrl((byte) 30, -1, null);
			this.sidRequest.setUrl(url);
			this.sidRequest.setRequestMethod("POST");
			this.sidRequest.setPriority(5);
			this.communicator.sendRequest(this.sidRequest);
			QLog.log("sid", "decode" + this.sidRequest.getRequestId());
		}
	}

	/**
	 * 恢复登录轮询。
	 */
	public void resume() {
		this.stopped = false;
	}

	/**
	 * 停止登录轮询。
	 */
	public void stop() {
		this.stopped = true;
	}

	/**
	 * 暂停登录轮询（保持计数器累积）。
	 */
	public void pause() {
		this.paused = true;
	}

	/**
	 * 取消暂停登录轮询。
	 */
	public void unpause() {
		this.paused = false;
	}

	/**
	 * 判断是否处于登录流程中。
	 *
	 * @return 是否正在登录
	 */
	public boolean isInLoginPhase() {
		// Covers GET_KEY and LOGIN with their waits; the LIST and status steps are outside it.
		return this.step >= 1 && this.step <= 4;
	}

	/**
	 * 上报会话错误信息。
	 */
	public void reportError() {
		// Builds SERVER, UIN, LC and the four log fields as form pairs, encrypts the UTF-8 bytes
		// with ConfigManager.reportKey, encodes them with PkgTools and POSTs them as ERR_REPORT.
		// An empty cipher result or any exception drops the report silently.
		StringBuffer sb = new StringBuffer();
		sb.append("SERVER=");
		sb.append(QQ.commEngine.getServer());
		sb.append("&UIN=");
		sb.append(this.uin);
		sb.append("&LC=");
		sb.append(QQ.getAccount());
		sb.append("&SENDCMD=");
		sb.append(this.sendCmds);
		sb.append("&SENDTIME=");
		sb.append(this.sendTimes);
		sb.append("&RECVCMD=");
		sb.append(this.recvCmds);
		sb.append("&RECVTIME=");
		sb.append(this.recvTimes);
		try {
			Cryptor cryptor = new Cryptor();
			byte[] arr = cryptor.encrypt(sb.toString().getBytes("utf-8"),
					ConfigManager.reportKey);
			if ((arr == null) || (arr.length <= 0))
				return;
			String url = Config.getUrl((byte) 29);
			byte[] body = ("ERR_REPORT=" + PkgTools.encode(arr)).getBytes();
			HttpMsg reportMsg = new HttpMsg(url, body, this, true);
			reportMsg.setRequestMethod("POST");
			reportMsg.setPriority(5);
			reportMsg.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			this.communicator.sendRequest(reportMsg);
		} catch (Exception e) {
		}
	}

	public long getSessionId() {
		return this.sessionId;
	}

	private long sessionId;

	/** IP address from the LOGIN echo, as 4 bytes, highest first. */
	private long serverIp;

	/**
	 * Example: serverIp 0x0A000001 gives the bytes 10, 0, 0, 1.
	 */
	public byte[] getServerAddress() {
		return new byte[] { (byte) (serverIp >> 24), (byte) (serverIp >> 16),
				(byte) (serverIp >> 8), (byte) serverIp };
	}

	/**
	 * A resumed session (energy save) continues on serverAddress with a new session key and
	 * token; the server key is kept.
	 */
	public void update(String serverAddress, byte[] sessionKey, byte[] sessionToken) {
		if ((serverAddress != null) && (serverAddress.length() > 0))
			QQ.statusController.setServerUrl(serverAddress);
		// Passes the current serverKey back, so only the client key and tokenA change.
		this.setKeys(this.serverKey, sessionKey, sessionToken);
	}

	/**
	 * Reports only stopped, so a session that is merely paused does not count as closed.
	 */
	public boolean isClosed() {
		return this.stopped;
	}

	/** Ends the session after an error. */
	public void close() {
		this.abortSession();
	}
}
