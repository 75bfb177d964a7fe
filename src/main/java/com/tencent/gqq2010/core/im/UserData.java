/*
 * Keeps everything the client holds for one logged-in account: the buddy, blacklist, recent, new
 * and SMS lists, the message history, the buddy-group settings, the group list, the self-info
 * record and an option record that holds a login token. Most accessors forward to the
 * UserData$SelfInfo in selfInfo, and setters of stored fields write it back through
 * UserDataManager.saveSelfInfo. The public constructor loads the default account's self info at
 * once, while UserData(true) builds an empty holder for one-off queries such as querySelfInfo.
 * Finished flags on the lists and settings track whether the cache is fresh, and isCacheValid
 * clears them when it is stale. Byte data is stored under RmsSeed keys offset by the uin.
 */
package com.tencent.gqq2010.core.im;

import android.content.Context;

import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class UserData {
    /**
     * Set only by setSelfInfo and setSelfInfoWithFlags through setUin. It is separate from
     * selfInfo.uin, which getSelfUin returns. The RmsSeed storage keys and isCurrentUser use this
     * field, and it stays 0 until one of those setters runs.
     */
    private long uin;

    /** 最近联系人 */
    BuddyListRecord recentBuddies = new BuddyListRecord(this, "recent");

    /** 联系人列表 */
    BuddyListRecord buddies = new BuddyListRecord(this, "buddy");

    /** 黑名单联系人 */
    BuddyListRecord blackBuddies = new BuddyListRecord(this, "black");

    /** Buddies added lately, newest first (at most 10). */
    BuddyListRecord newBuddies = new BuddyListRecord(this, "new");

    /** Strangers talked to in this session, newest first (at most 20). */
    private Vector tempBuddies = new Vector();

    /** Selected groups of the account, as (group type << 32) | group uin. */
    private long[] groupRecords;

    /** 手机短信联系人 */
    private BuddyListRecord smsMobiles = new BuddyListRecord(this, "smsmobile");

    /** 消息历史表 */
    private MessageHistoryStore messageStore = new MessageHistoryStore(this);

    /** 分组设置 */
    GroupInfoMainTable settings = new GroupInfoMainTable(this);

    /** 本人信息表 */
    UserData$SelfInfo selfInfo = new UserData$SelfInfo(this);

    /**
     * Option record that loadSelfInfo loads for the default uin, or replaces with a fresh table
     * when none is stored. getLoginToken and setLoginToken use its uin and ksid fields.
     */
    private SelfOptionTable selfFace = new SelfOptionTable(this);

    /** 群列表 */
    QGroupListTable groupList = new QGroupListTable(this);

    /** 最近消息缓存, 最多保留20条 */
    private Vector recentMessages = new Vector();

    private OwnerHolder pendingCache = new OwnerHolder(this);

    /** 自身的帐号及选项标志位 */
    private int selfFlags = 0;

    /** 是否强制刷新 */
    private static boolean forceRefresh = false;

    Object lock = new Object();

    /** 密码加密密钥 */
    private final static byte[] cryptKey = new byte[16];

    /**
     * Loads the self info and option record during construction, so this reads QQ.globalData and
     * the database straight away.
     */
    public UserData() {
        loadSelfInfo();
    }

    /** 仅创建对象, 不加载本人信息 */
    public UserData(boolean init) {

    }

    /**
     * Null or empty input gives "". Otherwise the data is decrypted with cryptKey and the bytes
     * are read as ISO8859_1, one char per byte, falling back to the platform charset if that
     * encoding is unsupported. Any other exception while building the string leaves the result as
     * "".
     */
    static String decryptToString(byte[] data) {
        String s;
        if (data != null && data.length > 0) {
            byte[] plain = new Cryptor().decrypt(data, cryptKey);
            s = "";
            try {
                s = new String(plain, "ISO8859_1");
            } catch (UnsupportedEncodingException e) {
                s = new String(plain);
            } catch (Exception e) {
                // 解密失败时返回空串
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * The reverse of decryptToString. Because ISO8859_1 maps each char to one byte, a password
     * made only of chars up to U+00FF survives the round trip unchanged.
     */
    static byte[] encryptToBytes(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        return new Cryptor().encrypt(bytes, cryptKey);
    }

    public void clearSettings() {
        settings.sortEntries();
    }

    /** 用好友/群的最新记录重建最近联系人列表 */
    public void rebuildRecentList() {
        // Replaces each recent entry with the live record for its uin, trying the buddy manager
        // first and then the group controller. A uin found in neither is dropped, so the rebuilt
        // list can be shorter than before.
        Vector vDest = new Vector(recentBuddies.getElements().size());
        for (int i = 0; i < recentBuddies.elements.size(); i++) {
            long fUin = ((CommonBuddyRecord) recentBuddies.getElements().
                          elementAt(i)).getUin();
            BuddyRecord fBuddy = QQ.buddyManager.getBuddyRecord(fUin);
            if (fBuddy != null) { //如果以好友形式存在
                vDest.addElement(fBuddy);
            }
            else { //群
                QGroupInfoRecord group = QQ.groupInfoController.findGroup(fUin); //如果以群的形式存在
                if (group != null) {
                    vDest.addElement(group);
                }
            }
        }
        recentBuddies.setElements(vDest);
    }

    public void reloadLists() {
        // All three lists start empty. Each one is replaced only when UserDataManager returns a
        // stored copy, and its buddyMap is then rebuilt from the elements, keyed by uin.
        buddies = new BuddyListRecord(this, "buddy");
        blackBuddies = new BuddyListRecord(this, "black");
        recentBuddies = new BuddyListRecord(this, "recent");

        BuddyListRecord recList = UserDataManager.loadBuddyList(this,
                getSelfUin(), buddies.type);
        if (recList != null) {
            buddies = recList;
            for (BuddyRecord fRecord : (Vector<BuddyRecord>) buddies.getElements()) {
                buddies.buddyMap.put(fRecord.uin, fRecord);
            }
        }
        recList = UserDataManager.loadBuddyList(this, getSelfUin(),
                                                blackBuddies.type);
        if (recList != null) {
            blackBuddies = recList;
            for (BuddyRecord fRecord : (Vector<BuddyRecord>) blackBuddies.getElements()) {
                blackBuddies.buddyMap.put(fRecord.uin, fRecord);
            }
        }

        // settings and groupList keep their current objects when nothing is stored, unlike the
        // three lists above, which were already reset.
        GroupInfoMainTable tmpSettings = UserDataManager.loadGroupInfo(this,
                getSelfUin());
        if (tmpSettings != null) {
            settings = tmpSettings;
        }

        QGroupListTable tmpList = UserDataManager.loadGroupList(this,
                getSelfUin());
        if (tmpList != null) {
            groupList = tmpList;
        }

        UserDataManager.loadGroupMembers(QGroupInfoRecord.memberCache);

        recList = UserDataManager.loadBuddyListWithRecent(this, getSelfUin(),
                recentBuddies.type);
        if (recList != null) {
            recentBuddies = recList;

            // The recent list is read last, after the group list and the group member cache have
            // been loaded.
            for (CommonBuddyRecord fRecord : (Vector<CommonBuddyRecord>)recentBuddies.getElements()) {
                recentBuddies.buddyMap.put(fRecord.uin, fRecord);
            }

        }
    }

    /**
     * Starts a UserDataRestartThread for this data and returns at once, without waiting for it to
     * finish.
     */
    public void startSync() {
        (new UserDataRestartThread(this)).start();
    }

    /** 清空最近联系人列表 */
    public void clearRecent() {
        // Empties the in-memory list and also deletes the stored recent list for the current self
        // uin.
        recentBuddies.reset();
        UserDataManager.removeRecentList(this, getSelfUin());
    }

    public void resetMessages() {
        // After clearMessagesWith(0L), refreshBuddies makes every buddy record flush its messages,
        // so the buddies stay consistent with the store.
        messageStore.clearMessagesWith(0L);
        refreshBuddies();
    }

    public short getStatus() {
        return selfInfo.status;
    }

    public boolean isVibrateHint() {
        return selfInfo.vibrateHint;
    }

    public boolean isMailHint() {
        return selfInfo.mailHint;
    }

    public boolean isQzoneHint() {
        return selfInfo.qzoneHint;
    }

    public boolean isBuddyLoginHint() {
        return selfInfo.buddyLoginHint;
    }

    public short getLoginState() {
        return selfInfo.loginState;
    }

    public long getSelfUin() {
        return selfInfo.uin;
    }

    public String getNickname() {
        return selfInfo.getNickname();
    }

    public String getPassword() {
        return selfInfo.password;
    }

    public boolean isFlag() {
        return selfInfo.flag;
    }

    public boolean isAutoLogin() {
        return selfInfo.autoLogin;
    }

    public long getFaceTimestamp() {
        return selfInfo.customFaceTimestamp;
    }

    public long getSidTimestamp() {
        return selfInfo.sidTimestamp;
    }

    public String getSid() {
        return selfInfo.sid;
    }

    public boolean isSavingMode() {
        return selfInfo.savingMode;
    }

    public String[] getUinAndSid() {
        // A negative global uin returns {"0", "00"} at once. A global uin of 0 or more falls
        // through and looks up the stored row.
        if (QQ.globalData.getUin() < 0) {
            return new String[] {
                    "0", "00"};
        } else {
            // When no row is stored, the fresh record supplies uin 0 and sid "00", so the method
            // never returns null.
            UserData$SelfInfo info = new UserData$SelfInfo(this);
            UserData$SelfInfo t_info = UserDataManager.loadSelfInfoByUin(this,
                    QQ.globalData.getUin());
            if (t_info != null) {
                info = t_info;
            }
            return new String[] {
                    info.uin + "", info.sid};
        }
    }

    public boolean isMaskFlag() {
        return selfInfo.maskFlag;
    }

    public int getFace() {
        return selfInfo.face;
    }

    public String getGroupName(int groupFid) {
        return settings.getValue(groupFid);
    }

    /** 读取与该联系人的最近消息 */
    public Vector loadMessages(long uin, int loadCount) {
        return messageStore.getRecentMessages(uin, loadCount);
    }

    /** 分页读取与该联系人的历史消息 */
    public Vector loadMessagesRange(long uin, int currentCount, int recordCount,
                                    long lastLoadIndex,
                                    int pageUpOrDown) {
        return messageStore.getMessages(uin, currentCount, recordCount,
                                        lastLoadIndex, pageUpOrDown);
    }

    public void loadSelfInfo() {
        // With a default uin above 0, both the self info and the option record are loaded for it,
        // and either may come back null. Otherwise the current selfInfo is replaced only when some
        // stored row is found.
        long uin = QQ.globalData.readDefaultUin();
        if (uin > 0) {
            selfInfo = UserDataManager.loadSelfInfoByUin(this, uin);
            selfFace = UserDataManager.loadSelfOption(this, uin);
        }
        else {
            UserData$SelfInfo t_info = UserDataManager.loadSelfInfo(this);
            if (t_info != null) {
                selfInfo = t_info;
            }
        }
        // The fallbacks below guarantee that selfInfo and selfFace are non-null after loading.
        // Because reset sets sid to "", a missing row yields an empty sid rather than "00".
        if (selfInfo == null) {
            selfInfo = new UserData$SelfInfo(this);
            selfInfo.reset();
        }
        if (selfFace == null) {
            selfFace = new SelfOptionTable(this);
        }
    }

    public void setStatusByte(byte qStatus) {
        settings.setStatusByte(qStatus);
    }

    public void setGroupName(int groupIndex, String name) {
        settings.setValue(groupIndex, name);
    }

    public void setGroupEntry(int groupIndex, String name, int memCount) {
        settings.addEntry(groupIndex, name, memCount);
    }

    public void addMessage(long uin, MsgRecord msg) {
        messageStore.saveRecord(uin, msg);
    }

    /**
     * 设置自身信息表信息.
     */
    public void setSelfInfo(long uin, String psw, boolean flag, boolean curUin,
                            boolean autoLogin) {
        // isNewAccount is read before touchAccount, so it reflects the account list as it was
        // before this call.
        boolean isOtherUin = QQ.globalData.isNewAccount(uin);
        QQ.globalData.touchAccount(uin);
        setUin(uin);
        UserData$SelfInfo t_info = UserDataManager.loadSelfInfoByUin(this, uin);
        // When no row is stored for uin, the record already in memory is kept and overwritten
        // below.
        selfInfo = t_info == null ? selfInfo : t_info;
        // For a new account, its stored lists and group data are deleted and the record is reset
        // before the credentials are written. That way, fields loaded for an earlier account are
        // not saved under this uin.
        if (isOtherUin) {
            deleteUserTables(uin);
            selfInfo.reset();
        }
        selfInfo.uin = uin;
        selfInfo.password = psw;
        selfInfo.flag = flag;
        selfInfo.autoLogin = autoLogin;
        UserDataManager.saveSelfInfo(this, selfInfo);
        // Only when curUin is set does this account become the global current uin. Otherwise the
        // record is only saved.
        if (curUin) {
            QQ.globalData.setCurrentUin(uin);
        }
    }

    public void setSelfInfoWithFlags(long uin, String psw, boolean flag,
                                     boolean curUin,
                                     boolean autoLogin, short flagsInt) {
        boolean isOtherUin = QQ.globalData.isNewAccount(uin);
        QQ.globalData.touchAccount(uin);
        setUin(uin);
        UserData$SelfInfo t_info = UserDataManager.loadSelfInfoByUin(this, uin);
        selfInfo = t_info == null ? selfInfo : t_info;
        if (isOtherUin) {
            deleteUserTables(uin);
            selfInfo.reset();
        }
        selfInfo.uin = uin;
        selfInfo.password = psw;
        selfInfo.flag = flag;
        selfInfo.autoLogin = autoLogin;
        // 由登录标志位 0x02 决定登录状态
        if ( (flagsInt & 0x02) != 0 ) {
            selfInfo.loginState = 40;
        }
        else {
            selfInfo.loginState = 10;
        }
        // Bit map of flagsInt: 0x10 vibrate, 0x20 phonic, 0x40 mail, 0x80 qzone, 0x100 buddy
        // login, 0x08 quietBit1, and 0x800, 0x1000 and 0x2000 for quietBit2, quietBit4 and
        // quietBit8. For example, 0x0812 gives loginState 40, vibrate on and quietBit2 on.
        selfInfo.vibrateHint = (flagsInt & 0x10) != 0;
        selfInfo.phonicPicHint = (flagsInt & 0x20) != 0;
        selfInfo.mailHint = (flagsInt & 0x40) != 0;
        selfInfo.qzoneHint = (flagsInt & 0x80) != 0;
        selfInfo.buddyLoginHint = (flagsInt & 0x100) != 0;
        selfInfo.quietBit1 = (flagsInt & 0x08) != 0;
        selfInfo.quietBit2 = (flagsInt & 0x800) != 0;
        selfInfo.quietBit4 = (flagsInt & 0x1000) != 0;
        selfInfo.quietBit8 = (flagsInt & 0x2000) != 0;
        UserDataManager.saveSelfInfo(this, selfInfo);
        if (curUin) {
            QQ.globalData.setCurrentUin(uin);
        }
    }

    public void setMessages(long uin, Vector messages) {
        messageStore.saveRecords(uin, messages);
    }

    /**
     * Copies the five profile fields from the server reply and saves them. The gender is narrowed
     * to a byte to fit the record.
     */
    public void updateFromEcho(GetInfoEchoMsg echo) {

        selfInfo.setNickname(echo.nick);
        selfInfo.face = echo.face;
        selfInfo.age = echo.age;
        selfInfo.gender =  (byte) echo.gender;
        selfInfo.province = echo.province;

        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void addRecentMessage(MsgRecord msg) {
        // Keeps at most 20 messages. When a 21st arrives, the oldest one at index 0 is removed
        // first.
        if (recentMessages.size() >= 20) {
            recentMessages.removeElementAt(0);
        }
        recentMessages.addElement(msg);

    }

    public Vector getRecentMessages() {
        // Returns the live Vector, so callers see later additions and can change its contents.
        return recentMessages;
    }

    public void setSid(String sid) {
        selfInfo.sid = sid;
        // Setting the timestamp at the same moment as the sid is what makes isSidSaved report true
        // afterwards.
        selfInfo.sidTimestamp = System.currentTimeMillis();
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setOffInfo(String offinfo, long offSeq) {
        selfInfo.offInfo = offinfo;
        selfInfo.offSeq = offSeq;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setStatus(short status) {
        // Changes memory only: status has no column in qq_selfInfo and is not saved here.
        selfInfo.status = status;
    }

    public void clearData(boolean isFull) {
        // buddies, settings, the group list and the recent message cache are always cleared. Only
        // a full clear also empties the recent, black and SMS lists. newBuddies and tempBuddies
        // are left alone in both cases.
        buddies.reset();
        settings.reset();
        groupList.reset();
        recentMessages.removeAllElements();
        if (isFull) {
            recentBuddies.reset();
            blackBuddies.reset();
            smsMobiles.reset();
        }
    }

    public void setHints(boolean vibrateHint, boolean phonicPicHint,
                         boolean mailHint, boolean qzoneHint,
                         boolean buddyLoginHint, boolean quietBit1) {
        selfInfo.vibrateHint = vibrateHint;
        selfInfo.phonicPicHint = phonicPicHint;
        selfInfo.mailHint = mailHint;
        selfInfo.qzoneHint = qzoneHint;
        selfInfo.buddyLoginHint = buddyLoginHint;
        // Of the four quiet bits, only quietBit1 is set here; the other three keep their values.
        selfInfo.quietBit1 = quietBit1;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setCustomFace(byte[] face, long timestamp) {
        selfInfo.customFace = face;
        selfInfo.customFaceTimestamp = timestamp;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setGroupData(int[] orders, int[] ids) {
        settings.updateOrders(orders, ids);

    }

    private void setUin(long uin) {
        this.uin = uin;
    }

    long getUin() {
        return uin;
    }

    /**
     * 把非0的uin及对应的byte合并为long数组后持久化
     * @param longArray long数组
     * @param byteArray byte数组
     */
    public void saveUinBytes(long[] longArray,
                               byte[] byteArray) {
        if (longArray == null || byteArray == null ||
            longArray.length != byteArray.length) {
            return;
        }

         //生成持久化字节数组
        long[] compactLongArray = new long[longArray.length];
        byte[] compactByteArray = new byte[byteArray.length];
        int offset = 0;

        for (int i = 0; i < longArray.length; i++) {
            long l = longArray[i];
            if (l != 0) {
                compactLongArray[offset] = l;
                compactByteArray[offset++] = byteArray[i];
            }
        }

        byte[] msgSeqId = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
             byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(
                    byteArrayOutputStream);
            // Writes the count, then one long per kept pair: the byte goes above bit 32 and the
            // low 32 bits of the uin go below. For example, uin 10001 with byte 3 gives (3L << 32)
            // | 10001. A negative byte is sign-extended and fills the whole upper half.
            outputStream.writeInt(offset);
            for (int i = 0; i < offset; i++) {
                outputStream.writeLong(((long) compactByteArray[i]) << 32 |
                                       (compactLongArray[i] & 0xFFFFFFFFL));
            }
            byteArrayOutputStream.flush();
            msgSeqId = byteArrayOutputStream.toByteArray();
        }
        catch (IOException e) {
            msgSeqId = null;
        }
        finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
            catch (IOException ee) {
                // 关闭失败可忽略
            }
        }
        // Data is stored only when serializing succeeded. It goes under UIN_BYTES_SEED plus the
        // int-cast account uin, the same key that loadLongArray reads.
        if ( msgSeqId != null ) {
           CollectiveDataManager.saveBytes(RmsSeed.UIN_BYTES_SEED +
                                          (int) getUin(), msgSeqId);
        }
    }

    /**
     * 是否存在该联系人的消息
     * @param id long
     */
    public boolean hasMessages(long id) {
        return messageStore.hasMessagesWith(id);
    }

    /** 删除账户 */
    public boolean deleteAccount(long uin, boolean needPsd, String psw) {
        UserData$SelfInfo current_info = new UserData$SelfInfo(this);
        current_info = UserDataManager.loadSelfInfoByUin(this, uin);
        // A uin with no stored row counts as already deleted, and true is returned without
        // checking the password.
        if (current_info == null) {
            return true;
        }
        else if (needPsd) { //删除帐号要检查密码
            // The check passes only when the stored password string equals
            // MD5.digestToLatin1String of psw. On a mismatch, nothing is deleted.
            if (!current_info.password.equals(MD5.digestToLatin1String(psw))) {
                return false;
            }
        }
        // The account's lists and group data are always removed, but its chat history only when
        // needPsd is set. The self row and the global account entry are then deleted.
        deleteUserTables(uin);
        if (needPsd) {
            //删除聊天记录
            messageStore.removeMessages(uin, 0L);
        }
        current_info.reset();
        UserDataManager.deleteSelfInfo(this, uin);
        QQ.globalData.removeAccount(uin);
        return true;
    }

    public boolean isGroupInfoFinished(QGroupInfoRecord ginfo) {
        return ginfo.infoFinished;
    }

    /** 清除群相关的完成标志 */
    private void resetGroupFlags() {
        // Clears the finished flag of the group list and of every group in it, so each of them
        // counts as not fetched.
        groupList.finished = false;

        for (int i = 0; i < groupList.items.size(); i++) {
            ((QGroupInfoRecord) groupList.items.elementAt(i)).
                    infoFinished = false;
        }
    }

    /** 清除分组设置及好友信息的完成标志 */
    private void resetBuddyFlags() {
        settings.finished = false;
        buddies.simpleInfoFinished = false;
    }

    /** 换账号需要清除所有数据 */
    public void deleteUserTables(long userUin) {
        // Deletes the buddy, black and recent lists, the group info and the group list stored for
        // userUin. Message history, the SMS list and the self-info row are not touched.
        UserDataManager.removeBuddyList(this, userUin, "buddy");
        UserDataManager.removeBuddyList(this, userUin, "black");
        UserDataManager.removeBuddyList(this, userUin, "recent");
        UserDataManager.removeGroupInfo(this, userUin);
        UserDataManager.removeGroupList(this, userUin);
    }

    public static UserData$SelfInfo querySelfInfo(Context context, long uin) {
        // The app contexts of QQ and SQLiteManager are switched to the given context for this one
        // query and restored afterwards. The prototype built on UserData(true) avoids loading any
        // self info on the way.
        Context p_context = QQ.getContext();
        Context db_context = SQLiteManager.getContext();
        QQ.setContext(context);
        SQLiteManager.setAppContext(context);
        List g_info = SQLiteManager.query2(new UserData$SelfInfo(new UserData(true)),
                                           "qq_selfInfo", null,
                                           "uin=?",
                                           new String[] {uin + ""},
                                           null, null, null, null);

        UserData$SelfInfo userInfo = null;
        // Returns the first matching row, or null when the query returned nothing.
        if (g_info != null && g_info.size() > 0) {
            userInfo = (UserData$SelfInfo) g_info.get(0);
            if (userInfo == null) {
                userInfo = null;
            }
        }
        QQ.setContext(p_context);
        SQLiteManager.setAppContext(db_context);
        return userInfo;
    }

    public void startRefresh() {
        // Marks the buddy list as current from now on, so isCacheValid measures the seven-day
        // limit from this time. It then marks and saves the group list before the background save
        // thread starts.
        buddies.listFinished = true;
        buddies.lastListTime = (new Date()).getTime();
        markGroupListDirty();
        (new UserDataSaveThread(this)).start();
    }

    public static void markForceRefresh() {
        forceRefresh = true;
    }

    public int getSelfFlags() {
        return selfFlags;
    }

    public boolean isGroupListDirty() {
        // Returns groupList.finished, which markGroupListDirty sets and resetGroupFlags clears.
        return groupList.finished;
    }

    private void markGroupListDirty() {
        groupList.finished = true;
        UserDataManager.saveGroupList(getSelfUin(), groupList);
    }

    public boolean isSettingsLoaded() {
        return settings.finished;
    }

    public void saveSettings() {
        settings.finished = true;
        UserDataManager.saveGroupInfo(this, settings);
    }

    public boolean isBuddyDirty() {
        return buddies.simpleInfoFinished;
    }

    public void markBuddyDirty() {
        buddies.simpleInfoFinished = true;
    }

    public boolean isCurrentUser() {
        // Compares the uin set by setSelfInfo, not selfInfo.uin, with the global current uin.
        return getUin() == QQ.globalData.getUin();
    }

    /**
     * 填写当前帐号及最近使用帐号的信息
     */
    public boolean fillContacts(long[] contactUins, String[] contactPass,
                                int[] contactFlags, byte[] contactGenders,
                                byte[][] contactFaceCus,
                                short[] contactFaceIndexes) {
        // All six arrays must be non-null and non-empty, or false is returned. The other arrays
        // need at least as many slots as contactUins, which bounds the number of entries filled.
        if (contactUins == null || contactPass == null || contactFlags == null ||
            contactGenders == null ||
            contactFaceCus == null || contactFaceIndexes == null) {
            return false;
        }
        if (contactUins.length <= 0 || contactPass.length <= 0 ||
            contactFlags.length <= 0 || contactGenders.length <= 0 ||
            contactFaceCus.length <= 0 || contactFaceIndexes.length <= 0) {
            return false;
        }

        byte offset = 0;
        long userUin = QQ.globalData.getUin();

        UserData$SelfInfo c_info = new UserData$SelfInfo(this);

        //填当前用户
        if (userUin > 0) {
            c_info.reset();
            c_info = UserDataManager.loadSelfInfoByUin(this, userUin);

            // The current account takes slot 0, and its packed flags also become selfFlags, which
            // setFlag and setAutoLogin then change bit by bit.
            if (c_info != null) {
                contactPass[offset] = c_info.password;
                contactUins[offset] = c_info.uin;
                contactFlags[offset] = QQ.buildFlags(c_info.loginState,
                        c_info.flag, c_info.autoLogin, c_info.maskFlag,
                        c_info.vibrateHint, c_info.phonicPicHint,
                        c_info.mailHint, c_info.qzoneHint,
                        c_info.buddyLoginHint, c_info.quietBit1,
                        c_info.quietBit2, c_info.quietBit4, c_info.quietBit8);
                this.selfFlags = contactFlags[offset];

                contactGenders[offset] = c_info.gender;

                contactFaceCus[offset] = c_info.customFace;
                contactFaceIndexes[offset] = c_info.face;
                offset++;
            }
        }

        //填剩余的缓存
        for (byte i = 0; i < 3 && offset < contactUins.length &&
             i < QQ.globalData.accounts.size(); i++) {
            if ( ( (AccountTable) QQ.globalData.accounts.get(i)).uin !=
                 QQ.globalData.getUin()) {
                c_info = UserDataManager.loadSelfInfoByUin(this,
                        ( (AccountTable) QQ.globalData.accounts.get(i)).uin);

                if (c_info != null) {
                    // The password is copied only for an account whose flag is set. Other accounts
                    // get "" while their remaining fields are filled the same way.
                    if (c_info.flag) {
                        contactPass[offset] = c_info.password;
                        contactUins[offset] = c_info.uin;
                        contactFlags[offset] = QQ.buildFlags(c_info.loginState,
                                c_info.flag, c_info.autoLogin, c_info.maskFlag,
                                c_info.vibrateHint, c_info.phonicPicHint,
                                c_info.mailHint, c_info.qzoneHint,
                                c_info.buddyLoginHint, c_info.quietBit1,
                                c_info.quietBit2, c_info.quietBit4,
                                c_info.quietBit8);

                        contactGenders[offset] = c_info.gender;

                        contactFaceCus[offset] = c_info.customFace;
                        contactFaceIndexes[offset] = c_info.face;
                    }
                    else {
                        contactPass[offset] = "";
                        contactUins[offset] = c_info.uin;
                        contactFlags[offset] = QQ.buildFlags(c_info.loginState,
                                c_info.flag, c_info.autoLogin, c_info.maskFlag,
                                c_info.vibrateHint, c_info.phonicPicHint,
                                c_info.mailHint, c_info.qzoneHint,
                                c_info.buddyLoginHint, c_info.quietBit1,
                                c_info.quietBit2, c_info.quietBit4,
                                c_info.quietBit8);

                        contactGenders[offset] = c_info.gender;

                        contactFaceCus[offset] = c_info.customFace;
                        contactFaceIndexes[offset] = c_info.face;
                    }
                    offset++;
                }
            }
        }
        return true;
    }

    /** 以冗余好友信息的形式返回本人资料 */
    public RedundantBuddyInfo getRedundantBuddyInfo() {
        // Builds on toBuddyRecord and adds the age, gender and province, which that record does
        // not hold.
        RedundantBuddyInfo info = new RedundantBuddyInfo(this.toBuddyRecord(),
                null);
        info.age = selfInfo.age;
        info.gender = (short) selfInfo.gender;
        info.province = selfInfo.province;
        return info;
    }

    /** 对于本用户, 以BuddyRecord来返回本人资料 */
    public BuddyRecord toBuddyRecord() {
        // Copies only the uin, login state, nickname, face index and offline info. The custom face
        // bytes are not included.
        BuddyRecord record = new BuddyRecord(selfInfo.uin, selfInfo.loginState,
                                             (short) 8);
        record.setNickname(selfInfo.getNickname());
        record.setFace(selfInfo.face);
        record.setOffInfo(selfInfo.offInfo);
        return record;
    }

    public String getOffInfo() {
        return this.selfInfo.offInfo;
    }

    public long getOffSeq() {
        return this.selfInfo.offSeq;
    }

    public byte[] getFaceBytes() {
        return selfInfo.customFace;
    }

    public long[] loadLongArray() {
        long[] longArray = null;
        // Reads the format written by saveUinBytes: an int count followed by that many longs. Each
        // long still packs the byte above bit 32 and the uin below it, and nothing unpacks them
        // here. With no stored data, null is returned.
        byte[] msgSeqId = CollectiveDataManager.loadBytes(
                RmsSeed.UIN_BYTES_SEED + (int) getUin());
        if (msgSeqId != null && msgSeqId.length > 0) {
            DataInputStream iis = new DataInputStream(new ByteArrayInputStream(
                    msgSeqId));
            try {
                int length = iis.readInt();
                longArray = new long[length];
                for (int i = 0; i < length; i++) {
                    longArray[i] = iis.readLong();
                }
            }
            catch (IOException eeee) { //数据转换错误
                // 返回已读到的部分
            }
            finally {
                try {
                    if (iis != null) {
                        iis.close();
                    }
                }
                catch (IOException ee) {
                    // 关闭失败可忽略
                }
            }
        }
        return longArray;
    }

    public long getLastTimestamp() {
        return CollectiveDataManager.loadLong(RmsSeed.TIMESTAMP_SEED
                                                   + (int) getUin());
    }

    public byte[] buildFlagBytes() {

        // The ten bytes form five (id, value) pairs: the even indices hold ids 1 to 5, and the odd
        // indices hold 0 or 1. Pair 1 is always 0, pair 2 comes from global setting 5, and pairs 3
        // to 5 from the mail, qzone and buddy-login hints. For example, with only the mail hint on
        // and setting 5 at 0, the result is {1,0,2,0,3,1,4,0,5,0}.
        byte[] flags = new byte[10];
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            flags[ (i * 2)] = (byte) (i + 1);
        }
        flags[1] = 0;
        if (QQ.globalData.getSetting(5) == 0) {
            flags[3] = 0;
        }
        else {
            flags[3] = 1;
        }
        if (selfInfo.mailHint) {
            flags[5] = 1;
        }
        else {
            flags[5] = 0;
        }
        if (selfInfo.qzoneHint) {
            flags[7] = 1;
        }
        else {
            flags[7] = 0;
        }
        if (selfInfo.buddyLoginHint) {
            flags[9] = 1;
        }
        else {
            flags[9] = 0;
        }

        return flags;
    }

    public void refreshBuddies() {
        // Every element of the buddy list is cast to BuddyRecord, so the list must hold only buddy
        // records.
        for (int i = 0; i < buddies.getElements().size(); i++) {
            ((BuddyRecord) buddies.getElements().elementAt(i)).flushMessages();
        }
    }

    public void setFace(int faceIndex) {
        this.selfInfo.face = (short) faceIndex;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void markGroupDirty(QGroupInfoRecord ginfo) {
        // Marks one group as complete, then saves the whole group list, since groups are stored as
        // part of it.
        ginfo.infoFinished = true;
        UserDataManager.saveGroupList(getSelfUin(), groupList);
    }

    public long getSessionId() {
        return this.settings.seq;
    }

    public long getSessionTime() {
        return this.settings.maxOrder();
    }

    public void setLoginState(short state) {
        this.selfInfo.loginState = state;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public boolean isQuietHint() {
        // Reads only quietBit1; the other three quiet bits are not part of this value.
        return this.selfInfo.quietBit1;
    }

    public void setQuietHint(boolean quiet) {
        this.selfInfo.quietBit1 = quiet;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setFaceData(byte[] faceData, long updateTime) {
        setCustomFace(faceData, updateTime);
    }

    public void clearMessagesFor(long fid) {
        messageStore.clearMessagesWith(fid);
    }

    /**
     * 获取好友消息数量
     */
    public int getMessageCount(long uin) {
        return messageStore.countMessagesWith(uin);
    }

    public int[] getGroupCounts() {
        return this.settings.orders;
    }

    public int[] getGroupFlags() {
        return this.settings.ids;
    }

    public String[] getGroupNames() {
        return this.settings.values;
    }

    /** Face of each group slot; a slot with a name or a face is in use. */
    public int[] getGroupFaces() {
        return this.settings.flags;
    }

    public int[] getGroupMemberCounts() {
        return this.settings.memberCounts;
    }

    public void setLastTimestamp(long time) {
        // Uses the same int-cast uin key as getLastTimestamp, so the two stay paired for each
        // account.
        CollectiveDataManager.saveLong(RmsSeed.TIMESTAMP_SEED + (int) getUin(), time);
    }

    public Vector getRecentBuddies() {
        return recentBuddies.getElements();
    }

    public Vector getBuddies() {
        return buddies.getElements();
    }

    public Hashtable getBuddyIndex() {
        return buddies.buddyMap;
    }

    public Vector getGroupList() {
        return this.groupList.items;
    }

    public void setSessionId(long id) {
        this.settings.seq = id;
    }

    public void setMqqLevel(long level) {
        selfInfo.mqqLevel = level;
    }

    public void setBuddyLoaded() {
        buddies.flagExFinished = true;
    }

    /** 从黑名单中移除已是好友的记录 */
    public Vector removeBlackBuddies() {
        CommonBuddyRecord f_common;
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited. Matching uses the records' equals through contains, and the map entry is
        // removed with a Long key, the same way reloadLists filled it.
        for (int i = blackBuddies.getElements().size() - 1; i > -1; i--) {
            f_common = (CommonBuddyRecord) blackBuddies.getElements().elementAt(
                    i);
            if (buddies.getElements().contains(f_common)) {
                blackBuddies.getElements().removeElementAt(i);
                blackBuddies.buddyMap.remove(Long.valueOf(f_common.getUin()));
            }
        }
        return blackBuddies.getElements();
    }

    public Vector getSmsMobiles() {
        return smsMobiles.getElements();
    }

    public void setBuddySynced() {
        buddies.memoFinished = true;
    }

    public BuddyRecord findBuddy(long uin) {
        return (BuddyRecord) buddies.getBuddy(uin);
    }

    public void setMaskFlag(boolean isMask) {
        // The record is saved only when the value actually changes.
        if (selfInfo.maskFlag != isMask) {
            selfInfo.maskFlag = isMask;
            UserDataManager.saveSelfInfo(this, selfInfo);
        }
    }

    /** 缓存是否仍然有效, 无效时清除完成标志 */
    public boolean isCacheValid() {

        // The cache is invalid when a refresh was forced, when the buddy list is not current, or,
        // outside saving mode, when at least seven days (604,800,000 ms) have passed since
        // lastListTime. In saving mode the age is never checked. On invalid, the forced flag is
        // used up and the group and buddy finished flags are cleared so they are fetched again.
        if (forceRefresh || (!buddies.listFinished) ||
            ( (!isSavingMode())
             && (new Date()).getTime() >=
             (buddies.lastListTime + 1000L * 60 * 60 * 24 * 7))) {
            if (forceRefresh) {
                forceRefresh = false;
            }
            resetGroupFlags();
            resetBuddyFlags();
            return false;
        }
        return true;
    }

    /** 在最近联系人表中查找该对象 */
    public CommonBuddyRecord findRecent(long commRecordUin) {
        return recentBuddies.getBuddy(commRecordUin);
    }

    public void markBuddyTimestamp() {
        buddies.lastOffInfoTime = (new Date()).getTime();
        buddies.offInfoFinished = true;
    }

    /** 清空最近消息缓存 */
    public void clearRecentMessages() {
        recentMessages.removeAllElements();
    }

    public boolean hasMessageData() {
        return messageStore.hasMessages();
    }

    public void setFlag(boolean isFlag) {
        selfInfo.flag = isFlag;
        // Bit 0x04 of selfFlags mirrors flag, the same way setAutoLogin mirrors autoLogin in bit
        // 0x400.
        if (isFlag) {
            selfFlags |= 0x04;
        }
        else {
            selfFlags &= ~0x04;
        }
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setVibrateHint(boolean isVibrate) {
        selfInfo.vibrateHint = isVibrate;
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        selfInfo.autoLogin = isAutoLogin;
        if (isAutoLogin) {
            selfFlags |= 0x400;
        }
        else {
            selfFlags &= ~0x400;
        }
        UserDataManager.saveSelfInfo(this, selfInfo);
    }

    public Vector getNewBuddyList() {
        return newBuddies.getElements();
    }

    public Vector getTempBuddyList() {
        return tempBuddies;
    }

    /** A buddy, else a recent contact with this uin, else null. */
    public CommonBuddyRecord findCommonBuddy(long uin) {
        CommonBuddyRecord record = findBuddy(uin);
        return record != null ? record : findRecent(uin);
    }

    /** The buddy group groupId was deleted on the server. */
    public void applyStatus(byte groupId) {
        settings.removeEntry(groupId);
    }

    /** The highest group id in use, 0 when there is only the default group. */
    public int getLastGroupIndex() {
        int last = 0;
        // Scans id slots 1 to 15, skipping slot 0, so settings.ids needs at least 16 entries. If
        // every scanned id is 0 or less, the result is 0.
        for (int i = 1; i < 16; i++) {
            if (settings.ids[i] > last) {
                last = settings.ids[i];
            }
        }
        return last;
    }

    /** The login token the server gave this account, or null before the first login. */
    public byte[] getLoginToken() {
        // The token is returned only when the option record was saved for the uin now in selfInfo.
        // After an account switch, the previous account's token is therefore not handed out.
        return (selfFace != null && selfFace.uin == getSelfUin()) ? selfFace.ksid : null;
    }

    public void setLoginToken(byte[] token, long uin) {
        // The owner uin is stored with the token and saved at once, so getLoginToken can check it
        // on later calls.
        selfFace.uin = uin;
        selfFace.ksid = token;
        selfFace.save();
    }

    /** Whether the stored details of the buddies and their groups are complete. */
    public boolean isCacheComplete() {
        return buddies.simpleInfoFinished && settings.finished;
    }

    /** Marks the stored buddy list as current or as to be fetched again. */
    public void setCacheValid(boolean valid) {
        buddies.listFinished = valid;
    }

    public long[] getGroupRecords() {
        // Loaded at most once, on first use. The bytes are decoded as big-endian 8-byte values, so
        // 00 00 00 01 00 00 27 11 becomes (1L << 32) | 10001. Missing data, or a length that is
        // not a multiple of 8, leaves the field null, and the load is tried again on the next
        // call.
        if (groupRecords == null) {
            byte[] data = CollectiveDataManager.loadBytes(RmsSeed.GROUP_RECORDS_SEED + (int) getUin());
            if (data != null && data.length % 8 == 0) {
                groupRecords = new long[data.length / 8];
                for (int i = 0; i < groupRecords.length; i++) {
                    long v = 0;
                    for (int j = 0; j < 8; j++) {
                        v = (v << 8) | (data[i * 8 + j] & 0xffL);
                    }
                    groupRecords[i] = v;
                }
            }
        }
        return groupRecords;
    }

    /** Stores the selected groups: uins[i] with types[i]. */
    public void setGroupRecords(long[] uins, byte[] types) {
        // A null uins clears both the cached array and the stored bytes.
        if (uins == null) {
            groupRecords = null;
            CollectiveDataManager.saveBytes(RmsSeed.GROUP_RECORDS_SEED + (int) getUin(), null);
            return;
        }
        groupRecords = new long[uins.length];
        byte[] data = new byte[uins.length * 8];
        for (int i = 0; i < uins.length; i++) {
            // A missing or too short types array gives type 0 for the unmatched uins.
            byte type = (types != null && i < types.length) ? types[i] : 0;
            // The type is taken as an unsigned byte and placed above bit 32, with the uin masked
            // to its low 32 bits. For example, type 2 and uin 10001 give 0x0000000200002711,
            // written big-endian so that getGroupRecords reads it back.
            groupRecords[i] = ((long) (type & 0xff) << 32) | (uins[i] & 0xffffffffL);
            for (int j = 0; j < 8; j++) {
                data[i * 8 + j] = (byte) (groupRecords[i] >>> (56 - 8 * j));
            }
        }
        CollectiveDataManager.saveBytes(RmsSeed.GROUP_RECORDS_SEED + (int) getUin(), data);
    }

    /** The buddy groups must be fetched again, since the stored ones are not complete. */
    public boolean isGroupSyncEnabled() {
        return !settings.finished;
    }

    /** Whether a web session id was stored for this account. */
    public boolean isSidSaved() {
        return selfInfo.sid != null && selfInfo.sidTimestamp > 0;
    }

    /** Writes the account's own information and group settings. */
    public void flush() {
        UserDataManager.saveSelfInfo(this, selfInfo);
        UserDataManager.saveGroupInfo(this, settings);
    }

    /**
     * Stores the group flag from the groups' states: allCleared means no group is selected, so
     * group messages are not received.
     */
    public void setAllGroupsState(boolean allCleared) {
        setMaskFlag(!allCleared);
    }

    /** Sets the sync states of the groups uins[i] to states[i] and stores the group list. */
    public void saveGroupStates(long[] uins, byte[] states) {
        // Pairs uins and states up to the shorter length, and applies each state to every group
        // with that uin. The list is saved once, after all updates.
        for (int i = 0; i < uins.length && i < states.length; i++) {
            for (int j = 0; j < groupList.items.size(); j++) {
                QGroupInfoRecord group = (QGroupInfoRecord) groupList.items.elementAt(j);
                if (group.getUin() == uins[i]) {
                    group.updateSyncState(states[i]);
                }
            }
        }
        UserDataManager.saveGroupList(getSelfUin(), groupList);
    }
}
