/*
 * Central façade of the IM client. The constructor fills the static fields with the shared data
 * objects and controllers, and most public methods just forward to one of them. run() is the body
 * of a low-priority worker thread: every 500 ms it ticks the controllers, or only the energy-save
 * controller while power saving is on. The worker is started by setEventHandlers() or start(). The
 * static flag stopRequested, cleared when a worker starts and set by stop(), requestStop() or
 * logout(), ends its loop. setContext() must be called before the constructor, which reads the
 * device id through the context, and setConfig() needs the constructed commEngine.
 */
package com.tencent.gqq2010.core.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.im.util.VectorUtil;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.qq.SendRevFileHandler;
import com.tencent.qq.ui.ChatHeader$ChatSession;
import com.tencent.qq.video.impl.QVideoController;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

/**
 * IM客户端主控类，封装了客户端所有的功能
 */

public class QQ implements Runnable {

    /**
     * Created only when null, so it survives later constructions, while the controllers below are
     * rebuilt by each constructor call.
     */
    public static GlobalData globalData;

    protected static UserData userData;
    public static Config config;
    protected static ImMessageHandler recordManager;
    protected static BuddyListManager buddyManager;
    protected static BuddyInfoProcessor serverController;
    protected static BuddyAssistantController buddySettings;
    protected static BuddySyncManager groupController;
    public static CommEngine commEngine;
    protected static LoginSession networkController;
    protected static ImConnectionManager statusController;
    public static QGroupInfoController groupInfoController;
    protected static EnergySaveController energySaveController;
    protected static LiteLoginController liteLoginController;
    protected static OffLineFileControllerPool offlineFilePool;
    protected static SendRevFileHandler sendRevFileHandler;
    public static QVideoController videoController;
    protected static BasicEventHandler basicHandler;
    protected static GroupEventHandler groupHandler;

    protected static SmsValidateCodeEventHandler smsHandler;

    private static Context appContext;
    /**
     * Static, so constructing another QQ replaces the account for every caller of getAccount().
     */
    private static String account = "";
    private static String seed = "";
    private static String deviceId = "";
    public static boolean debugMode = true;
    /**
     * Starts true, so isRunning() is false until a worker has been started; the worker loop,
     * stop(), requestStop() and logout() all share this one flag.
     */
    private static boolean stopRequested = true; //是否停止标记
    /**
     * An empty array that the field lock below aliases, so synchronizing on either one takes the
     * same monitor.
     */
    public static int[] reservedIds = new int[0];
    /** The lock that login echoes and logout take (the same object as reservedIds). */
    public static final Object lock = reservedIds;
    /** The instance made by QQManager. */
    public static QQ instance;

    /**
     * Keep the order: a position in this array is the only key to a name.
     */
    public static final String[] provinceNames = new String[]{"江苏", "湖南", "广东", "四川", "辽宁", "湖北", "浙江", "河南", "河北",
            "北京", "吉林", "黑龙江", "安徽", "山东", "福建", "重庆", "上海", "江西", "陕西", "天津", "广西", "内蒙", "山西", "贵州",
            "云南", "香港", "新疆", "甘肃", "海南", "宁夏", "青海", "澳门", "台湾", "西藏"};

    /**
     * Empty until setCryptKey() stores a key; getCryptKey() hands back the stored array itself.
     */
    static byte[] cryptKey = new byte[0];
    private static boolean sessionFlag = false;

    /**
     * Precondition: setContext() must already have run, because readDeviceId() dereferences
     * QQ.getContext() and would throw NullPointerException on null.
     */
    QQ(String account, boolean debugMode) {
        this.account = account;
        // Reads the persisted client id or makes and stores a new one; getTerminalId() and
        // getSeed() return it.
        seed = loadOrCreateSeed();
        deviceId = readDeviceId();

        this.debugMode = debugMode;
        instance = this;

        // Shared data objects are kept across constructions; only a first construction creates
        // them.
        if (globalData == null) {
            globalData = new GlobalData();
        }
        if (userData == null) {
            userData = new UserData();
        }

        recordManager = new ImMessageHandler();
        buddyManager = new BuddyListManager();
        serverController = new BuddyInfoProcessor();
        buddySettings = new BuddyAssistantController();
        groupController = new BuddySyncManager();
        networkController = new LoginSession();
        statusController = new ImConnectionManager();
        groupInfoController = new QGroupInfoController();
        energySaveController = new EnergySaveController();
        liteLoginController = new LiteLoginController();

        // The file pool and the send/receive handler come from their own getInstance() methods
        // rather than being rebuilt here.
        offlineFilePool = OffLineFileControllerPool.getInstance();
        sendRevFileHandler = SendRevFileHandler.getInstance();
        // The comm engine is wired to the message handler and connection manager created just
        // above, so it must follow them.
        commEngine = new CommEngine(recordManager, statusController);
        videoController = new QVideoController();

        // Hands this fixed away-reply text to the message handler's setSessionKey().
        removeRemark("您好，我现在有事不在，一会再和您联系。");
    }

    public static byte[] getCryptKey() {
        return cryptKey;
    }

    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getAccount() {
        return account;
    }

    public static String getPassword() {
        return userData == null ? null : userData.getPassword();
    }

    static String getSeed() {
        return seed;
    }

    public static String getImei() {
        return deviceId;
    }

    /**
     * Packs the options into one int, one bit each: sendTweetVisible 1, clientType 40 gives 2,
     * isVibrate 4, enableChineseInput 8, showGlobalTweet 16, showAssistantTweet 32, showClientType
     * 64, showAutoReplyFlag 128, isSimpleChineseOnly 256, isSilence 1024, isScreenLarger 2048,
     * isAudioEventPlay 4096, hasFaceFlag 8192; bit 512 is not set by any argument. Example:
     * clientType 40 with only isVibrate true gives 2 | 4 = 6.
     */
    static int buildFlags(short clientType, boolean isVibrate, boolean isSilence,
                 boolean sendTweetVisible, boolean showGlobalTweet, boolean showAssistantTweet,
                 boolean showClientType, boolean showAutoReplyFlag,
                 boolean isSimpleChineseOnly, boolean enableChineseInput, boolean isScreenLarger,
                 boolean isAudioEventPlay, boolean hasFaceFlag) {
        int flagResult = 0;
        flagResult |= ((clientType == 40) ? 2 : 0);

        flagResult |= (isVibrate ? 4 : 0);
        flagResult |= (sendTweetVisible ? 1 : 0);
        flagResult |= (enableChineseInput ? 8 : 0);

        flagResult |= (showGlobalTweet ? 16 : 0);
        flagResult |= (showAssistantTweet ? 32 : 0);
        flagResult |= (showClientType ? 64 : 0);
        flagResult |= (showAutoReplyFlag ? 128 : 0);

        flagResult |= (isSimpleChineseOnly ? 256 : 0);
        flagResult |= (isSilence ? 1024 : 0);
        flagResult |= (isScreenLarger ? 2048 : 0);
        flagResult |= (isAudioEventPlay ? 4096 : 0);
        flagResult |= (hasFaceFlag ? 8192 : 0);
        return flagResult;
    }

    /**
     * Returns "" when data is null or empty. Otherwise it decrypts with Cryptor and maps each
     * plain byte to one char through ISO8859_1. If decryption yields null, new String throws, the
     * generic catch takes it, and "" is returned as well.
     */
    public static String decryptToString(byte[] data, byte[] key) {
        String encryptStr = "";
        if (data != null && data.length > 0) {
            byte[] upStrA = new Cryptor().decrypt(data, key);

            try {
                encryptStr = new String(upStrA, "ISO8859_1");
            } catch (UnsupportedEncodingException ex) {

                // Falls back to the platform charset only when the ISO8859_1 name is rejected.
                encryptStr = new String(upStrA);
            } catch (Exception e) {
                // 解密失败时返回空串 (as UserData.decryptToString does)
            }
        }
        return encryptStr;
    }

    /**
     * 设置Android 上下文
     *
     * @param context
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 修改网络配置
     *
     * @param config
     */
    public static void setConfig(Config config) {
        QQ.config = config;
        // commEngine is created by the constructor, so calling this before a QQ exists throws
        // NullPointerException.
        commEngine.setConfig(QQ.config);
    }

    public static void setBasicEventHandler(BasicEventHandler qqEventHandler) {
        basicHandler = qqEventHandler;
    }

    public static void setGroupEventHandler(GroupEventHandler groupEventHandler) {
        groupHandler = groupEventHandler;
    }

    public static void setSmsEventHandler(SmsValidateCodeEventHandler smsEventHandler) {
        smsHandler = smsEventHandler;
    }

    public static void setCryptKey(byte[] key) {
        cryptKey = key;
    }

    public static boolean isValidUin(long uin) {
        // Accepts 10001 up to 4294967294 (0xFFFFFFFE); 10000 itself, 0 and negatives are rejected.
        if (uin > 10000 && uin <= 4294967294L) {
            return true;
        }

        return false;
    }

    private String readDeviceId() {
        // Needs a context set through setContext(); the id is cached in deviceId by the
        // constructor.
        TelephonyManager telephonyManager = (TelephonyManager) QQ.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Starts a new minimum-priority worker when none exists or the old one has ended. Otherwise it
     * asks the old thread to stop, interrupts it, waits up to 3 s for it and starts a fresh one. The run() body
     * holds syncLock, so a new thread blocks until the old one leaves its loop.
     */
    private void startWorker() {
        // No live worker: clear the stop flag and start one at minimum priority.
        if (worker == null || (worker != null && !worker.isAlive())) {
            stopRequested = false;
            worker = new Thread(this);
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        } else if (worker != null) {
            try {
                // The old worker is alive: raise the shared flag and interrupt it so its 500 ms
                // wait ends early and the loop test sees the flag.
                stopRequested = true;
                worker.interrupt();
                worker.join(3000);
                worker = null;
            } catch (Exception ignored) {
            }

            // The flag is cleared again before the new thread starts, since run() loops only while
            // it is false.
            stopRequested = false;
            worker = new Thread(this);
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    private boolean hasLocalData() {
        // A stored default uin above 0 counts as local login data, which isAccountValid() and
        // getAccountInfo() test.
        return globalData.readDefaultUin() > 0;
    }

    /**
     * Empties the lists kept by four controllers; sendToBuddy() calls it when the logged-in number
     * changes, so data of the previous account is not reused.
     */
    private void refreshControllers() {
        buddySettings.clearRecords();
        buddyManager.clearBuddyCaches();
        recordManager.clearAllLists();
        groupInfoController.clearEditingMembers();
    }

    private static String loadOrCreateSeed() {
        // The id is persisted under RmsSeed.CLIENT_SEED, so the same id comes back on later starts
        // once it has been stored.
        try {
            String seed = CollectiveDataManager.getValue(RmsSeed.CLIENT_SEED);
            if (seed == null) {
                seed = generateRandomId();
                CollectiveDataManager.putText(RmsSeed.CLIENT_SEED, seed);
            }
            return seed;
        } catch (Exception e) {
        }
        // Reached when storage access throws: a fresh id is returned but not stored, so it can
        // differ on the next start.
        return generateRandomId();
    }

    private static String generateRandomId() {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        // Sixteen base-36 digits: nextInt() % 36 lies in -35..35 and abs() brings it to 0..35.
        // Example: -73 % 36 = -1, abs gives 1, appended as "1"; 35 becomes "z", then "Z" after
        // toUpperCase().
        for (int b = 0; b < 16; b++) {
            sb.append(Integer.toString(Math.abs(rand.nextInt() % 36), 36));
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Searches the buddy list, then the pending list, then the black list, and returns the first
     * record whose uin matches. An invalid uin gives null. A valid uin found nowhere gets a new
     * BuddyRecord that is not added to any list.
     */
    public static BuddyRecord findBuddy(long uin) {
        if (!isValidUin(uin)) {
            return null;
        }

        for (Object item : userData.getBuddies()) {
            BuddyRecord bi = (BuddyRecord) item;
            if (bi.uin == uin) {
                return bi;
            }
        }

        for (Object item : buddyManager.getPendingBuddies()) {
            BuddyRecord bi = (BuddyRecord) item;
            if (bi.uin == uin) {
                return bi;
            }
        }

        Vector v = userData.removeBlackBuddies();
        if (v != null) {
            // The vector from removeBlackBuddies() is cast unchecked; a non-BuddyRecord element
            // would throw ClassCastException here.
            for (BuddyRecord bi : (Vector<BuddyRecord>) v) {
                if (bi.uin == uin) {
                    return bi;
                }
            }
        }

        return new BuddyRecord(uin, (short) 10, (short) 2);
    }

    public static void requestStop() {
        stopRequested = true;
    }

    public static boolean isRunning() {
        return !stopRequested;
    }

    public static long getUin() {
        return userData != null ? userData.getSelfUin() : 0L;
    }

    public static long getServerTime() {
        // 0 before any constructor has created the login session; otherwise the session's
        // getSessionId() value.
        return networkController == null ? 0 : networkController.getSessionId();
    }

    /*
     * 获取已排过序的联系人数据
     */
    private Vector sortedBuddies = new Vector();

    /**
     * Copies the group list, then rebuilds it in order with VectorUtil.insertSorted(). The same
     * vector object is returned on every call, so a later call rewrites what an earlier caller
     * holds.
     */
    public Vector getFilteredGroups() {
        sortedBuddies.removeAllElements();
        for (int b = 0; b < userData.getGroupList().size(); b++) {
            sortedBuddies.addElement(userData.getGroupList().elementAt(b));
        }

        Vector v = new Vector(sortedBuddies);
        sortedBuddies.removeAllElements();
        for (int b = 0; b < v.size(); b++) {
            VectorUtil.insertSorted(sortedBuddies, v.elementAt(b));
        }

        return sortedBuddies;
    }

    public void reconnect() {
        networkController.retryIfPending();
    }

    public boolean isDisconnected() {
        return !networkController.isKeyReady();
    }

    public boolean isAccountValid() {
        // Either a stored default uin, or a saved sid longer than two characters, makes the
        // account valid; the placeholder "00" used by getAccountInfo() therefore fails this test.
        if (hasLocalData()) {
            return true;
        }

        if (!userData.isSidSaved()) {
            return false;
        }

        String sid = userData.getSid();
        return sid != null && sid.length() > 2;
    }

    public void pauseNetwork() {
        networkController.pause();
    }

    public void resumeNetwork() {
        networkController.unpause();
    }

    public boolean isNetworkReady() {
        return networkController.isInLoginPhase();
    }

    public String getSignature() {
        return userData.getOffInfo();
    }

    public void onLogout() {
        userData.clearRecent();
        recordManager.clearRecent(0L);
        basicHandler.onRecentCleared();
    }

    public void cancelAllFileTasks() {
        offlineFilePool.clearControllers();
    }

    public ReservedBuddyRecord getReservedBuddy() {
        return BuddyListManager.systemMessageRecord;
    }

    public Vector getRecentList() {
        return recordManager.getRecentRecords();
    }

    public boolean isMaskFlag() {
        return userData.isMaskFlag();
    }

    private Vector visibleBuddies = new Vector();

    /**
     * Keeps cached buddies whose online status is neither 20 nor 0, then orders them by inserting
     * each with ExternalShowFormula. As in getFilteredGroups(), the returned vector is shared and
     * refilled on each call.
     */
    public Vector getVisibleBuddies() {
        ExternalShowFormula esg = new ExternalShowFormula();

        visibleBuddies.removeAllElements();
        Vector v = getRecentBuddies();
        for (int i = 0; i < v.size(); i++) {
            if (((BuddyRecord) v.elementAt(i)).getOnlineStatus() != 20 && ((BuddyRecord) v.elementAt(i)).getOnlineStatus() != 0) {
                visibleBuddies.addElement(v.elementAt(i));
            }
        }

        Vector tmp = new Vector(visibleBuddies);
        visibleBuddies.removeAllElements();
        for (int i = 0; i < tmp.size(); i++) {
            BuddyRecord bi = (BuddyRecord) tmp.elementAt(i);
            VectorUtil.insertByFormula(visibleBuddies, bi, esg);
        }

        return visibleBuddies;
    }

    /**
     * 获取所有未阅读信息的号码，每个号码对应的数量
     */

    public Bundle getBuddyNumbers() {
        Bundle getBlkListResp = null;

        // Returns null unless a self uin is set and the loaded buddy data belongs to that same
        // uin, which keeps counts of another account out of the result.
        if (userData == null || userData.getSelfUin() <= 0 || userData.buddies == null || userData.buddies.selfUin != userData.getSelfUin()) {
            return null;
        }

        getBlkListResp = new Bundle();

        userData.startSync();

        // Two parallel arrays under "uins" and "nums": entry b of each describes the recent record
        // at index b. Example: recent records 12345 with 3 pending and 67890 with 0 give uins
        // [12345, 67890] and nums [3, 0].
        long[] uins = new long[recordManager.getRecentRecords().size()];
        int[] nums = new int[recordManager.getRecentRecords().size()];
        for (int b = 0; b < uins.length; b++) {
            CommonBuddyRecord i = ((CommonBuddyRecord) recordManager.getRecentRecords().get(b));
            uins[b] = i.uin;
            nums[b] = i.getPendingCount();
        }

        getBlkListResp.putLongArray("uins", uins);
        getBlkListResp.putIntArray("nums", nums);

        // Ends the sync started above by refreshing the buddy data.
        clearState();

        return getBlkListResp;
    }

    public int getSelfFlags() {
        return userData.getSelfFlags();
    }

    public void clearState() {
        userData.refreshBuddies();
    }

    /**
     * 获取当前状态
     */
    public short getStatus() {
        return userData.getLoginState();
    }

    private boolean paused = false;

    private boolean active = true;

    public boolean isPaused() {
        return paused;
    }

    public boolean isMuted() {
        return userData.hasMessageData();
    }

    public int sendToBuddy(long uin, String message, short clientType) {
        // Switching to another number stores it as current, reloads its self info and clears
        // controller caches before the session starts; the same number skips all three.
        if (uin != userData.getSelfUin()) {
            globalData.setCurrentUin(uin);

            resetUserData();

            refreshControllers();
        }

        return networkController.startSession(uin, message, clientType);
    }

    public RedundantBuddyInfo getRedundantInfo(BuddyRecord record) {
        if (record == null) {
            return null;
        }
        // The own number gets the info held by the server controller; any other record is bound
        // through the assistant controller.
        if (record.getUin() == userData.getSelfUin()) {
            return getDefaultRedundant();
        } else {
            return buddySettings.bindRecord(record);
        }
    }

    /**
     * A null record yields -1 without any request.
     */
    public short getBuddyOption(BuddyRecord record, String message) {
        if (record != null) {
            return buddySettings.sendRecordWithMessage(record, message);
        } else {
            return -1;
        }
    }

    public short setStatus(short status) {
        // Only 10, 20, 30 and 40 are accepted. The current status returns -2 and sends nothing.
        // Any other value returns -1. A new accepted status is requested, stored and returned.
        // Example: setStatus(50) gives -1.
        if (status == 30 || status == 40 || status == 20 || status == 10) {
            if (status == userData.getStatus()) {
                return -2;
            } else {
                serverController.requestFaceIndex(status);
                userData.setStatus(status);
            }
        } else {
            status = -1;
        }

        return status;
    }

    public void flushCache() {
        buddyManager.rebuildCachedList();
    }

    public void setRemark(byte group, String message) {
        recordManager.sendRequest(group, message);
    }

    public void updateGroupName(int group, String assistantName) {
        groupController.sendNameUpdate(group, assistantName);
    }

    public void setSetting(int type, short value) {
        globalData.setSetting(type, value);
    }

    public void updateGroupMembers(int groupNo, int[] add, int[] remove) {
        groupController.sendPairs(groupNo, add, remove);
    }

    public void adjustUnread(long uin, int addNum) {
        // Zero or negative uin or count changes nothing.
        if (uin > 0 && addNum > 0) {
            BuddyRecord bRex = (BuddyRecord) userData.buddies.buddyMap.get(uin);
            if (bRex != null) {
                // Known buddy: the unread count grows by addNum, the record is marked dirty and
                // the message handler is told in case its chat is open.
                bRex.setUnreadCount(bRex.getUnreadCount() + addNum);
                bRex.markDirty();

                recordManager.sendIfChatActive(bRex);
            } else {
                Vector v = userData.getGroupList();

                // No buddy with that uin: the group list is scanned instead, and the loop does not
                // stop at the first hit, so each matching group is updated.
                for (int b = 0; b < v.size(); b++) {
                    QGroupInfoRecord gRec = (QGroupInfoRecord) v.get(b);
                    if (gRec != null && gRec.uin == uin) {
                        // A group's new unread count is its pending count plus addNum. Example: 3
                        // pending and addNum 2 set 5.
                        int cnt = gRec.getPendingCount() + addNum;
                        gRec.markDirty();

                        gRec.setUnreadCount(cnt);
                        recordManager.addToRecent(gRec);
                    }
                }
            }
        }
    }

    public void sendFile(long buddyUin, long groupUin, FileMsg msg) {
        offlineFilePool.startTransfer(buddyUin, groupUin, msg);
    }

    public void saveMessage(long buddyUin, MsgRecord mre) {
        // Without an active session the message is not delivered; addMsgRecord() delivers without
        // this check.
        if (isConnected()) {
            recordManager.deliverToBuddy(buddyUin, mre, true);
        }
    }

    public void setBuddyName(long buddyUin, String name) {
        buddySettings.sendRequestWithText(buddyUin, name);
    }

    public void pauseFile(FileMsg msg) {
        offlineFilePool.cancelTransfer(msg);
    }

    public void setEventHandlers(BasicEventHandler qqEventHandler, GroupEventHandler groupEventHandler) {
        // Null handlers are replaced with empty implementations so later callbacks such as
        // onRecentCleared() in onLogout() always have a target.
        if (qqEventHandler == null) {
            qqEventHandler = new EmptyEventHandler();
        }
        if (groupEventHandler == null) {
            groupEventHandler = new EmptyGroupEventHandler();
        }

        QQ.setGroupEventHandler(groupEventHandler);
        QQ.setBasicEventHandler(qqEventHandler);

        // Starts the worker, or replaces a live one through the stop, interrupt and join path of
        // startWorker().
        startWorker();
    }

    public void saveBuddyMessage(BuddyRecord record, MsgRecord message) {
        recordManager.sendBuddyMessageParts(record, message);
    }

    public void updateBuddy(CommonBuddyRecord cr) {
        if (cr instanceof BuddyRecord) {
            buddyManager.requestBuddyStatus((BuddyRecord) cr);
        }
    }

    public void setGroupFlag(QGroupInfoRecord group, byte flag) {
        // The sync state changes on the calling thread; the follow-up task is posted to the main
        // looper, so callers need not be on the UI thread.
        group.updateSyncState(flag);

        // the follow-up work runs on the main thread
        new Handler(Looper.getMainLooper()).post(new PostLoginTask(this));
    }

    public void saveGroupMessage(QGroupInfoRecord group, MsgRecord message) {
        recordManager.sendGroupMessageParts(group, message);
    }

    void setCommunicator(HttpCommunicator hc) {
        // Both the login session and the buddy info processor must use the same communicator, so
        // they are set together.
        networkController.setCommunicator(hc);
        serverController.setHttpCommunicator(hc);
    }

    public void startChatSession(ChatHeader$ChatSession cs) {
        offlineFilePool.handleSessionFiles(cs);
    }

    public void setHost(String host) {
        serverController.setPendingUrl(host);
    }

    public void updateRemarks(String key, String content) {
        recordManager.sendTextTo(key, content);
    }

    /** Searches users by age, gender and area (0x5b); the results come through the event handler. */
    public void searchAdvanced(short age, short gender, short area, boolean withTransmitter) {
        buddySettings.requestWithFlag(age, gender, area, withTransmitter);
    }

    public void setLoginFlag(boolean state) {
        userData.setQuietHint(state);
    }

    public void updateGroupOrder(long[] add, int[] groups) {
        groupController.sendAllBatches(add, groups);
    }

    public boolean isSettingEnabled(int type) {
        // A stored value of 0 means enabled, matching setNotify(true), which stores 0 in setting
        // 3.
        return globalData.getSetting(type) == 0;
    }

    public boolean setUserField(long uin, boolean visible, String displayStr) {
        return userData.deleteAccount(uin, visible, displayStr);
    }

    public boolean updateBuddyList(long[] uins, String[] displayStr, int[] state,
                                   byte[] buddyState, byte[][] assistantNames, short[] gIDs) {
        return userData.fillContacts(uins, displayStr, state, buddyState, assistantNames, gIDs);
    }

    public String getUserInfo(int i) {
        // Group slots run 0 to 15; index 16 or more returns null without touching userData.
        if (i >= 16) {
            return null;
        }
        return userData.getGroupName(i);
    }

    /** Starts adding a buddy: 2 another add is pending, 3 already a buddy, 4 the own number, else 0. */
    public short addBuddyByUin(long uin) {
        return buddySettings.requestAddBuddy(uin);
    }

    public short getBuddyType(BuddyRecord bRec) {
        return buddySettings.submitRecord(bRec);
    }

    public void start() {
        // Marks user data for a forced refresh, then sets the poll interval from the current
        // online status.
        UserData.markForceRefresh();

        networkController.setPollInterval(getOnlineStatus());

        // After a stop (the initial state too) the worker is started and the session rebuilt from
        // scratch; while running, only retry-on-error is switched back on.
        if (stopRequested) {
            startWorker();
            statusController.closeSession();
            statusController.resetAllData();
            networkController.restartSession();
        } else {
            statusController.setRetryOnError(true);
        }

        recordManager.clearRecent(0L);
    }

    public void setBuddyAlias(long buddyNo, String as) {
        buddySettings.sendSearchRequest(buddyNo, as);
    }

    public void addBuddy(long uin, String displayName, short features) {
        // Bit 4 of features gives unlocked and bit 0x400 gives hasLicense. Example: 0x404 sets
        // both, 0x400 only hasLicense. The full value is also stored with the self info.
        boolean unlocked = (features & 4) != 0;
        boolean hasLicense = (features & 0x400) != 0;

        globalData.setCurrentUin(uin);

        userData.setSelfInfoWithFlags(uin, displayName, unlocked, true, hasLicense, features);

        userData.reloadLists();
    }

    // 续传
    public void resumeFile(FileMsg msg) {
        offlineFilePool.resumeTransfer(msg);
    }

    public void addRecentBuddy(CommonBuddyRecord cr) {
        // The own uin is ignored; only other contacts are passed on as changed.
        if (getUin() != cr.uin) {
            buddyManager.notifyBuddyChanged(cr);
        }
    }

    /** Searches users by nickname (0x78); the results come through the event handler. */
    public void searchByNick(String nickname) {
        buddySettings.sendRequest(nickname);
    }

    public void setMuted(boolean state) {
        userData.setVibrateHint(state);
    }

    public short getRecordLevel(BuddyRecord bRec) {
        return buddySettings.addRecord(bRec);
    }

    public void stop() {
        // Raises the flag and waits up to 2 s; with no interrupt, the worker may finish its
        // current 500 ms wait first. Worker is cleared even if it has not ended by then.
        if (worker != null) {
            stopRequested = true;
            try {
                worker.join(2000);
            } catch (InterruptedException ignored) {
            }
            worker = null;
        }
    }

    public void removeGroup(int groupNo) {
        groupController.sendStatus(groupNo);
    }

    public void removeBuddy(long uin) {
        buddySettings.requestBuddyInfo(uin);
    }

    public void stopTransfer(FileMsg msg) {
        offlineFilePool.stopTransfer(msg);
    }

    public void addGroup(String groupName) {
        groupController.sendNewGroup(groupName);
    }

    public String[] getAccountInfo(boolean withUin) {
        if (isAccountValid()) {
            String[] info;
            // The stored uin/sid pair is used only when local data exists and withUin is asked
            // for; otherwise the current uin is paired with the saved sid.
            if (hasLocalData() && withUin) {
                info = userData.getUinAndSid();
            } else {
                info = new String[]{"" + getUin(), userData.getSid()};
            }
            return info;
        } else {
            // Placeholder pair for an invalid account.
            return new String[]{"0", "00"};
        }
    }

    public void disconnect() {
        // Stops the session, wakes the energy-save controller so the worker resumes normal ticks,
        // and turns off reconnect after errors.
        networkController.stop();
        energySaveController.requestWake();
        statusController.setRetryOnError(false);
    }

    public void refuseFile(int fileId) {
        offlineFilePool.refuseFile(fileId);
    }

    /** Requests the members of a chat group; they come through GroupEventHandler.onGroupMembers. */
    public void requestGroupMembers(long gifUin) {
        // Non-positive group numbers are ignored.
        if (gifUin > 0) {
            groupInfoController.startEditingGroup(gifUin);
        }
    }

    public void acceptFile(FileMsg msg) {
        offlineFilePool.acceptFile(msg);
    }

    public void removeRemark(String remark) {
        recordManager.setSessionKey(remark);
    }

    public void setNotify(boolean state) {
        if (state) {
            globalData.setSetting(3, (short) 0);
        } else {
            globalData.setSetting(3, (short) 1);
        }
    }

    public QGroupInfoRecord getGroupInfo(long gIfUin) {
        return groupInfoController.removeGroup(gIfUin);
    }

    public void logout() {
        // Aborts the session, takes a running lite login offline, and finally raises the stop flag
        // so the worker leaves its loop after the current pass.
        networkController.abortSession();
        if (liteLoginController != null) {
            if (liteLoginController.isLoggingIn()) {
                liteLoginController.goOffline();
            }
        }
        requestStop();
    }

    public void setPassword(String password) {
        // The given string is stored as the off info together with the current off sequence, which
        // getOffSeq() reads back first.
        userData.setOffInfo(password, userData.getOffSeq());
    }

    public void setSoundEnabled(boolean isSound) {
        userData.setFlag(isSound);
    }

    public void setAutoLogin(boolean autoLogin) {
        userData.setAutoLogin(autoLogin);
        // Turning auto login on also sets the sound flag; turning it off leaves that flag
        // unchanged.
        if (autoLogin) {
            userData.setFlag(true);
        }
    }

    @Override
    public void finalize() {
        // Runs only when the garbage collector finalizes this object, so database handles close at
        // an unknown later time.
        SQLiteManager.closeAll();
    }

    public QGroupInfoRecord getGroupInfoById(long gIfUin) {
        // Negative codes give null; 0 is passed on to the lookup.
        if (gIfUin < 0) {
            return null;
        }
        return groupInfoController.findGroupByCode(gIfUin);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Looks up one user by number; the returned vector gets its record when the reply arrives. */
    public Vector searchByUin(long uin) {
        return buddySettings.searchBuddy(uin);
    }

    public boolean isRemembered() {
        return userData.isQuietHint();
    }

    public boolean isVisible() {
        return userData.isVibrateHint();
    }

    public boolean hasBuddy(long uin) {
        BuddyRecord bi = buddyManager.getBuddyRecord(uin);
        return bi != null;
    }

    public short getOnlineStatus() {
        // Connected: the user's chosen status. Not connected: 80 while the login phase is running,
        // else 20.
        return isConnected() ? userData.getStatus() : (isNetworkReady() ? (short) 80 : (short) 20);
    }

    public void joinGroup(long gifUin) {
        if (gifUin > 0) {
            groupInfoController.requestNewGroup(gifUin);
        }
    }

    public String getDisplayName() {
        String name = userData.getNickname();

        // Null or empty nickname falls back to the own number as text.
        if (name == null || name.length() == 0) {
            name = "" + userData.getSelfUin();
        }
        return name;
    }

    public void setLastUin(long uin) {
        userData.clearMessagesFor(uin);
    }

    public int getLevel() {
        return userData.getFace();
    }

    public RedundantBuddyInfo getDefaultRedundant() {
        return serverController.getBuddyInfo();
    }

    public boolean isConnected() {
        return networkController.isSessionActive();
    }

    public Vector getRecentBuddies() {
        return buddyManager.getCachedBuddies();
    }

    public void resetUserData() {
        userData.loadSelfInfo();
    }

    /**
     * Two passes over slots 1 to 15 (slot 0 is skipped): the first counts slots with a name or a
     * non-zero face, the second copies their flags. Example: only slots 2 and 5 used gives a
     * two-element array, slot 2's flag first. No used slot gives null, not an empty array.
     */
    public int[] getGroupIds() {
        int[] result = null;

        int validGroupCount = 0;
        for (int a = 1; a < 16; a++) {
            if (userData.getGroupNames()[a].length() != 0 || userData.getGroupFaces()[a] != 0) {
                validGroupCount++;
            }
        }

        if (validGroupCount != 0) {
            result = new int[validGroupCount];
            int i = 0;
            for (int a = 1; a < 16; a++) {
                if (userData.getGroupNames()[a].length() != 0 || userData.getGroupFaces()[a] != 0) {
                    result[i++] = userData.getGroupFlags()[a];
                }
            }
        }

        return result;
    }

    /**
     * Same slot test and ordering as getGroupIds(), but copies the per-slot counts, so index i of
     * both arrays refers to the same slot.
     */
    public int[] getGroupStates() {
        int[] result = null;

        int validGroupCount = 0;
        for (int a = 1; a < 16; a++) {
            if (userData.getGroupNames()[a].length() != 0 || userData.getGroupFaces()[a] != 0) {
                validGroupCount++;
            }
        }


        if (validGroupCount != 0) {
            result = new int[validGroupCount];
            int i = 0;
            for (int a = 1; a < 16; a++) {
                if (userData.getGroupNames()[a].length() != 0 || userData.getGroupFaces()[a] != 0) {
                    result[i++] = userData.getGroupCounts()[a];
                }
            }
        }

        return result;
    }

    private Thread worker = null;
    /**
     * Used only for the timed 500 ms wait in run(); an interrupt from startWorker() ends that wait
     * early.
     */
    private int[] waitLock = new int[0];
    /**
     * Held for the whole loop, so a second worker blocks here until the previous one has left
     * run().
     */
    private Object syncLock = new Object();

    @Override
    public void run() {
        synchronized (syncLock) {
            try {
                while (!stopRequested) {
                    // Offline file timeouts are checked on every pass, even in energy-save mode.
                    offlineFilePool.checkTimeout();

                    // Normal mode ticks every controller once per pass; the lite login controller
                    // ticks only while it is logging in.
                    if (!energySaveController.isEnabled()) {
                        networkController.poll();
                        buddyManager.onTimerTick();
                        statusController.tick();
                        groupController.tick();
                        groupInfoController.tick();
                        buddySettings.tickCounters();
                        serverController.refreshBuddyInfo();
                        if (liteLoginController.isLoggingIn()) {
                            liteLoginController.onTick();
                        }
                    } else {
                        // In energy-save mode only the energy-save controller ticks, so network
                        // polling and the other timers pause.
                        energySaveController.tick();
                    }

                    synchronized (waitLock) {
                        try {
                            // An interrupt is swallowed here; only the stop flag ends the loop.
                            waitLock.wait(500L);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception from a tick ends the worker and marks the client stopped, so
                // isRunning() then reports false.
                stopRequested = true;
            }
        }
    }

    public CommonBuddyRecord getLastRecord() {
        return recordManager.getLatestRecord();
    }

    public void saveUserData() {
        userData.resetMessages();
    }

    public void setOffline() {
        serverController.setRefreshEnabled(false);
    }

    public Vector getGroupList() {
        return userData.removeBlackBuddies();
    }

    public Vector getFriendList() {
        return userData.getRecentBuddies();
    }

    public Vector getAllBuddies() {
        return buddyManager.getPendingBuddies();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long getSelfUin() {
        return getUin();
    }

    public static UserData getUserData() {
        return userData;
    }

    /** The phone's device id, sent with the login. */
    public static String getDeviceInfo() {
        return deviceId;
    }

    /** The client id made on first start, which identifies this terminal to video chat. */
    public static String getTerminalId() {
        return seed;
    }

    /**
     * The distribution channel: the meta-data "channel" of the application in the manifest, or
     * null when there is none.
     */
    public static String getChannelId() {
        if (appContext == null) {
            return null;
        }
        try {
            android.content.pm.ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            // No meta-data, or no "channel" key, gives null.
            if (info.metaData == null || info.metaData.get("channel") == null) {
                return null;
            }
            return String.valueOf(info.metaData.get("channel"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Details of a buddy; the details are requested from the server. */
    public static RedundantBuddyInfo getBuddyInfo(long uin) {
        BuddyRecord record = buddyManager.getBuddyRecord(uin);
        // Unknown uin gives null and sends no request.
        return record == null ? null : buddySettings.bindRecord(record);
    }

    /** The own name shown in chats: the nickname, or the number without one. */
    public String getSelfNick() {
        return getDisplayName();
    }

    public boolean isLoggedOut() {
        return !isRunning();
    }

    /** Leaves the server: the session stops and no reconnect follows an error. */
    public void goOffline() {
        disconnect();
    }

    /** The flag that isMaskFlag reads: group messages hidden. */
    public void setMaskFlag(boolean isMask) {
        userData.setMaskFlag(isMask);
    }

    /** Stores the self flag 0x400 that getSelfFlags() shows (the settings' receive box). */
    public void setReceiveEnabled(boolean enabled) {
        // Stored through userData.setAutoLogin(), the same setter setAutoLogin() uses, but without
        // also setting the sound flag.
        userData.setAutoLogin(enabled);
    }

    public void updateGroupSync(QGroupInfoRecord group, byte state) {
        setGroupFlag(group, state);
    }

    public BuddyRecord getBuddy(long uin) {
        return buddyManager.getBuddyRecord(uin);
    }

    public QGroupInfoRecord getGroup(long uin) {
        return groupInfoController.findGroup(uin);
    }

    public QGroupInfoRecord findGroup(long uin) {
        return groupInfoController.findGroup(uin);
    }

    /** Stores a message (e.g. a video call note) in the chat with buddy uin. */
    public void addMsgRecord(long uin, MsgRecord msg) {
        recordManager.deliverToBuddy(uin, msg, true);
    }

    public void cancelFile(FileMsg msg) {
        offlineFilePool.cancelTransfer(msg);
    }

    public void rejectFile(FileMsg msg) {
        offlineFilePool.refuseFile(msg.getFileId());
    }

    /** Deletes the stored messages of every chat. */
    public void clearAllHistory() {
        userData.resetMessages();
    }

    /** Deletes the stored messages of the chat with uin. */
    public void deleteChatHistory(long uin) {
        userData.clearMessagesFor(uin);
    }

    /** Removes a buddy from the list, its cache and its stored row. */
    public void removeBuddyAndCache(BuddyRecord buddy) {
        buddyManager.deleteBuddy(buddy);
    }

    /** Sends the note that goes with an add-buddy request to a buddy that asks for one. */
    public void sendVerifyNote(long uin, String note) {
        buddySettings.sendRequestWithText(uin, note);
    }

    /** Recent contacts with unread messages. */
    public Vector getUnreadBuddies() {
        // A new vector on each call, unlike the shared vectors of getFilteredGroups() and
        // getVisibleBuddies(), and in recent-list order.
        Vector result = new Vector();
        Vector recent = recordManager.getRecentRecords();
        for (int i = 0; i < recent.size(); i++) {
            CommonBuddyRecord record = (CommonBuddyRecord) recent.elementAt(i);
            if (record.getPendingCount() > 0) {
                result.addElement(record);
            }
        }
        return result;
    }

    /**
     * Set only by setUiHandler(); null until a chat is shown.
     */
    private CommonBuddyRecord currentChat;

    /** The chat window now shows record. */
    public void setUiHandler(CommonBuddyRecord record) {
        currentChat = record;
    }

    /** The record of the open chat window, or null. */
    public CommonBuddyRecord getCurrentBuddy() {
        return currentChat;
    }

    /** A chat with record was opened: it goes to the top of the recent list. */
    public void registerChat(CommonBuddyRecord record) {
        // Null records are ignored.
        if (record != null) {
            recordManager.addToRecent(record);
        }
    }
}
