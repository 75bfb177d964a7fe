/*
 * Keeps the IM connection going. It receives socket errors and server messages from the comm
 * engine, decides whether to resend, log in again or tear the session down, and runs timed checks
 * from tick(). Login starts in startConnect, which records the login type and clears
 * m_bIsLoginFace; a successful login reply, command 80, sets the flag again and starts the session
 * modules. handleLoginError resets the shared QQ controllers, closes the engine, then either
 * restarts the session or stops and reports logout. resetAllData returns this manager to its idle
 * state.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.ImListener;
import com.tencent.gqq2010.core.comm.NetMonitor;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.OffLineModeController;

/**
 * 连接管理：负责自动重连等功能
 */
class ImConnectionManager implements ImListener, NetMonitor
{

	/** 服务器地址 */
	private String m_sURL = "";

	/**
	 * While true, tick() returns at once; disconnect sets it, and connect and markConnecting clear
	 * it.
	 */
	private boolean m_bIsConnecting = true;

	private boolean m_bIsReady = true;

	/**
	 * Cleared by setRetryOnError; while false, tick() counts idle time and startConnect goes
	 * offline instead of logging in.
	 */
	private boolean m_bOfflineMode = true;

	/** 超时次数 */
	private int m_iTimeoutCount = 0;

	/** 连续失败次数 */
	private int m_iFailCount = 0;

	/** 空闲时间 */
	private int m_iIdleTime = 0;

	/** 错误后重新登录 */
	private boolean m_bRelogin = false;

	/** 发送KeepAlive标志 */
	private boolean m_bSendKeepAlive = false;

	/** 发送KeepAlive时间计数 */
	private int m_iTimeCount = 0;

	/** 登录完成标志 */
	private boolean m_bIsLoginFace = true;

	/**
	 * Set when the network is reported gone; startConnect then ends in a login error instead of
	 * connecting.
	 */
	private boolean m_bStandingBy = false;

	/** Set while startConnect runs for a server redirect, so the redirect address is kept. */
	private boolean m_bRedirect = false;

	/** Server of the last session, see saveConnection. */
	private String m_sLastServer = "";

	private int m_iReserved = 0;

	/** 登录类型 */
	private int m_iLoginType;

	/**
	 * 登录失败或掉线处理
	 */
	private void handleLoginError(int iStatus, boolean bGoOffline)
	{
		// m_bIsLoginFace is false between startConnect and the login reply, so an error with
		// bGoOffline false during that window is ignored here.
		if (m_bIsLoginFace || bGoOffline) {
			QQ.networkController.resetKeys();
			QQ.buddyManager.resetAllStatus();
			QQ.recordManager.reset();
			QQ.groupController.clearCounts();
			QQ.energySaveController.onReset();
			QQ.serverController.resetRefresh();
                        QQ.liteLoginController.resetStatus();

			if (bGoOffline)
				QQ.basicHandler.notifyOffline();
	

			QQ.commEngine.close();

			// The flag is consumed here, so one setRetryOnError(true) gives a single automatic
			// session restart.
			if (m_bRelogin) {
				m_bRelogin = false;
				closeSession();
				resetAllData();
				QQ.networkController.restartSession();
			}
			else {
				QQ.requestStop();
				closeSession();
				resetAllData();
				QQ.basicHandler.notifyLoggedOut();
			}

			// Only non-offline errors are reported, for example status 42 from handleRelogin.
			if (!bGoOffline)
				QQError.reportOfflineError(iStatus);

		}

	}

	private void resetAllModules()
	{
		QQ.networkController.resetKeys();
		QQ.buddyManager.resetAllStatus();
		QQ.recordManager.reset();
		QQ.groupController.clearCounts();
		QQ.energySaveController.onReset();
		QQ.serverController.resetRefresh();
                QQ.liteLoginController.resetStatus();
	}

	private void resetSessionState()
	{
		// disconnect sets m_bIsConnecting, so tick() stays idle until markConnecting or
		// connect clears it.
		disconnect();

		m_bIsReady = true;
		m_iFailCount = 0;
		m_iIdleTime = 0;
		m_bOfflineMode = true;
		m_bIsLoginFace = true;
	}

	@Override
	public void resetFailCount()
	{
		m_iFailCount = 0;
	}

	/**
	 * 开始登录
	 */
	public void startConnect(int iStatus)
	{
		// Online mode is checked before standby, and both cases end in handleLoginError rather
		// than a new connection.
		if (!m_bOfflineMode) {
			handleLoginError(iStatus, true);
			return;
		}
		else if (m_bStandingBy) {
			handleLoginError(iStatus, false);
			return;
		}

		QQ.buddyManager.startRunning();

		m_iLoginType = iStatus;
		m_bIsLoginFace = false;

		QQ.config.load();

		String sUrl = QQ.config.getServerUrl(QQ.statusController.getStatus());

		if (sUrl == null || sUrl.length() <= 0)
			sUrl = QQ.config.getDefaultServerUrl();

		// During a redirect m_sURL already holds the address from command 117, so the configured
		// URL is looked up but not applied.
		if (!m_bRedirect)
			setServerUrl(sUrl);

		QQ.commEngine.close();
		QQ.commEngine.setServerUrl(m_sURL);
		QQ.commEngine.connect();
		QQ.commEngine.login(QQ.getUin(), QQ.getPassword(), QQ.getSeed(),
				this);
	}

	/**
	 * Socket错误回调
	 * @param iStatus 错误码
	 * @param sError 错误信息
	 */
	@Override
	public void onSocketError(int iStatus, String sError)
	{
		m_iFailCount++;
		if (QQ.energySaveController.isEnabled())
			QQ.energySaveController.onSocketError(iStatus, sError);
		else if (QQ.liteLoginController.isActive())
			QQ.liteLoginController.onSocketError(iStatus, sError);
		else {
			// With the session flag set and no active session, socket codes 40 to 42 are treated
			// as 60, so 41 becomes 60 before tryResend sees it.
			if (QQ.isSessionFlag() &&
					!QQ.networkController
						.isSessionActive() &&
					(iStatus >= 40 && iStatus <= 42))
			{
				iStatus = 60;
			}

			if (!QQ.networkController
					.tryResend(iStatus))
			{
				// A resend was not possible: an active session tries a full login again, otherwise
				// the session is torn down.
				if (QQ.networkController
						.isSessionActive())
				{
					startConnect(iStatus);
				}
				else {
					handleLoginError(iStatus, false);
				}
			}
		}
	}

	/**
	 * 网络数据返回
	 * @param msg 数据
	 */
	@Override
	public void onMessage(ImMsg msg)
	{
		// Any message from the server ends the failure streak.
		m_iFailCount = 0;

		switch (msg.getCommand()) {
		case 80: // 登录回包
			LoginEchoMsg loginMsg = (LoginEchoMsg) msg;
			// Reply codes 0, 12 and 14 count as success; any other reply to command 80 is ignored
			// here.
			switch (msg.getReplyCode()) {
			case 0: // 成功
			case 12:
			case 14:
				QQ.networkController
						.setKeys(loginMsg.serverKey, loginMsg.clientKey, loginMsg.tokenA);

				m_bIsLoginFace = true;
				QQ.buddyManager.stopRunning();
				QQ.buddyManager.armPollTimer();

				QQ.buddyManager.scheduleStatusSync();
				QQ.groupInfoController.pauseGroupSync();
				QQ.serverController.sendPacket(QQ.userData
						.buildFlagBytes());

				QQ.liteLoginController.resetStatus();
				QQ.basicHandler.notifyLoginSuccess();

				// Login type 0x32 sends the mode 5 request right after login.
				if (m_iLoginType == 0x32)
					QQ.commEngine.sendModeRequest((byte) 5, this);

				break;
			}
			break;

		case 102:
			handleLoginError(2, false);
			break;

		case 81: // 离线回包
			handleLoginError(0, true);
			break;

		case 73:
			// Handled only while a login is in progress and the reply code is 0.
			if (!m_bIsLoginFace && msg.getReplyCode() == 0)
				QQ.networkController.sendRequest(this);

			break;

		case 117:
			NoteRedirectMsg redirectMsg = (NoteRedirectMsg) msg;

			StringBuilder sb = new StringBuilder();
			sb.append("socket://")
					.append(PkgTools.formatIp(redirectMsg.serverIp))
					.append(':')
					.append(PkgTools.formatPort(redirectMsg.serverPort));
			setServerUrl(sb.toString());
			m_bRedirect = true;
			startConnect(3);
			m_bRedirect = false;
			break;

		case 139:
			FrugalModeMsg frugalMsg = (FrugalModeMsg) msg;
			// Frugal state 5 or higher starts the keep-alive countdown that tick() completes.
			if (frugalMsg.state >= 5)
				enableKeepAlive();

			break;

		}

	}

	public void setServerUrl(String sUrl)
	{
		m_sURL = sUrl;
	}

	public String getServerUrl()
	{
		return m_sURL;
	}

	/** Consecutive failures; the server list is walked round by this count. */
	public int getStatus()
	{
		return m_iFailCount;
	}

	/** Remembers the server of the session that is being left. */
	public void saveConnection()
	{
		m_sLastServer = m_sURL;
	}

	public String getLastServer()
	{
		return m_sLastServer;
	}

	/** The login is complete and the connection is in use. */
	public void markOnline()
	{
		markConnecting();
		markReady();
		m_bIsLoginFace = true;
	}

	/** An error reported by another controller, handled like a login error. */
	public void handleError(int iStatus)
	{
		handleLoginError(iStatus, false);
	}

	/** Makes the connection again with a quick re-login of the session. */
	public void reconnect()
	{
		QQ.liteLoginController.start();
	}

	/**
	 * The network changed. Present (online): the session logs in again over the new network.
	 * Not present: the manager stands by, so a connect request is handled as a login error.
	 */
	public void setPresence(boolean bOnline)
	{
		m_bStandingBy = !bOnline;
		if (bOnline)
			reconnect();
	}

	/** The network was lost: the connection is closed until it is made again. */
	public void resetStatus()
	{
		disconnect();
	}

	/**
	 * Registers this manager as the engine listener and switches to online mode, which starts idle
	 * counting in tick() and makes a later startConnect go offline.
	 */
	public void setRetryOnError(boolean bOnOff)
	{
		m_bRelogin = bOnOff;
		QQ.commEngine.setListener(this);
		enableOnline();
		markReady();
	}

	/**
	 * 命令回调
	 * @param shortEvent 命令
	 */
	@Override
	public void onStateChanged(short shortEvent)
	{
	}

	private void enableOnline()
	{
		m_bOfflineMode = false;
	}

	private void enableKeepAlive()
	{
		m_iTimeCount = 0;
		m_bSendKeepAlive = true;
	}

	public void handleLogout(boolean bGoOffline)
	{
		if (bGoOffline) {
			restartSession();
			QQ.basicHandler.notifyLoggedOut();
			QQError.reportOfflineError(42);
		}

		QQ.liteLoginController.onLogout();
		OffLineModeController.getInstance().setDebugMode(true);
	}

	private void markReady()
	{
		m_bIsReady = true;
	}

	/**
	 * Does nothing while m_bIsConnecting is set. Idle time is zeroed only by resetSessionState, so
	 * in online mode the 11th tick after that ends the session through handleLoginError(0, true).
	 */
	public void tick()
	{
		if (m_bIsConnecting)
			return;

		QQ.commEngine.onTimer();

		if (!m_bOfflineMode) {
			m_iIdleTime++;

			if (m_iIdleTime > 10)
				handleLoginError(0, true);
		}

		if (m_bSendKeepAlive) {
			m_iTimeCount++;

			// enableKeepAlive zeroes the counter, so the mode request goes out on the fifth tick
			// and is sent only once.
			if (m_iTimeCount > 4) {
				QQ.commEngine.sendModeRequest((byte) 5, this);
				stopKeepAlive();
			}
		}

	}

	public void stopKeepAlive()
	{
		m_bSendKeepAlive = false;
	}

	public void resetAllData()
	{
		QQ.networkController.resetState();
		QQ.buddyManager.resetState();
		QQ.groupController.reset();
		QQ.groupInfoController.resetSyncFlags();
		QQ.buddySettings.resetSearchState();
		QQ.serverController.resetState();

		// resetSessionState runs last and disconnects, leaving tick() idle.
		resetSessionState();
	}

	public void closeSession()
	{
		QQ.userData.startSync();
		QQ.userData.flush();
	}

	/**
	 * 连接完成处理
	 */
	public void markConnecting()
	{
		m_bIsConnecting = false;
		m_bStandingBy = false;
	}

	/**
	 * 开始连接
	 */
	public void connect()
	{
		// A session login always uses the session server; otherwise the current URL is kept, and
		// only an empty or null one falls back to the default.
		if (QQ.isSessionFlag())
			m_sURL = QQ.config.getSessionServerUrl();
		else if (m_sURL == null || m_sURL.length() == 0) 
			m_sURL = QQ.config.getDefaultServerUrl();

                QLog.log("wdc", "url start time:" + m_sURL);

		m_bStandingBy = false;

		QQ.commEngine.setServerUrl(m_sURL);
		QQ.commEngine.connect();
		// Clearing the flag lets tick() start running.
		m_bIsConnecting = false;
	}

	protected void disconnect()
	{
		m_bIsConnecting = true;
		QQ.commEngine.close();
	}

	public void clearReady()
	{
		m_bIsReady = false;
	}

	/**
	 * Resets all shared controllers and then this manager's data; it does not save user data or
	 * notify the UI, but resetAllData still closes the engine through disconnect.
	 */
	public void restartSession()
	{
		resetAllModules();
		resetAllData();
	}

	public void handleRelogin()
	{
		// Forcing m_bIsLoginFace makes sure handleLoginError does not skip the teardown.
		m_bIsLoginFace = true;
		handleLoginError(42, false);
		OffLineModeController.getInstance().setDebugMode(true);
	}

}
