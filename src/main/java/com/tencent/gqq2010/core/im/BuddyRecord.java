/*
 * Models one contact on a buddy list: its profile fields, its online state and its in-memory
 * message queues, with the profile persisted to the SQLite table qq_buddy_list_detail. Incoming
 * messages enter through addMessage, which keeps the newest first in the inherited messages
 * vector, counts unread ones and hands full batches to QQ.userData. drainMessages and
 * queryMessages merge in-memory and stored messages, then flushMessages moves the in-memory ones
 * to storage. saveToDb updates the row matching buddy list id and uin and can fall back to
 * insertRow, while fromCursor rebuilds a record from such a row.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Vector;

public class BuddyRecord extends CommonBuddyRecord implements TableData{

    private String nickname;
    private String alertName;
    private String offInfo;
    /**
     * Bit set read by testBit, where bit n lives in byte n / 8; it starts as an empty array, so
     * every bit reads false until flags are set.
     */
    private byte[] uinFlagEx;
    private byte[] extraBytes;
    /**
     * The default 1281 lies just above the 0..1280 range that isOnlineVisible accepts, so a record
     * of any type but 3 never shows as online until this is set lower.
     */
    private short pushFlags;
    /**
     * Unread counter; addMessage clamps it at 100 and drainMessages resets it to 0.
     */
    private int unreadCount;
    private long mqqLevel;
    /**
     * The _ID of this record's row, set by fromCursor and insertRow; saveToDb changes it only when
     * it inserts.
     */
    private long rowId;
    private byte groupId;
    private long uinLevel;
    private long qZoneFresh;
    private int signatureSeq;
    /**
     * hasGroupList is true only for positive values, so 0 and negative bytes both mean no group
     * list.
     */
    private byte groupListIndex;
    private long lastMsgTime;
    /**
     * Type-5 messages, newest first; addMessage routes them here without touching unreadCount, and
     * flushMessages never writes them to storage.
     */
    protected Vector pendingMessages;
    private byte[] extraInfo;
    private long buddyListId;
    /**
     * Default 20; getOnlineStatus reports 20 and 40 as 0 for records that have a group list.
     */
    protected short onlineState;
    private byte[] sigBytes;
    
    /**
     * Each constructor repeats the same field defaults before applying its arguments; this one
     * takes uin, face and nickname and fixes the type at 2.
     */
    protected BuddyRecord(long l, short word0, String s) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        face = word0;
        nickname = s;
        super.setType((short) 2);
    }

    protected BuddyRecord(long l, short word0, String s, short word1) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        face = word0;
        nickname = s;
        super.setType(word1);
    }

    /**
     * Here the first short is the online state, replacing the default 20, not the face.
     */
    protected BuddyRecord(long l, short word0, short word1) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        onlineState = word0;
        super.setType(word1);
    }

    /**
     * Leaves every profile field at its default; fromCursor uses it as an empty shell to fill from
     * a row.
     */
    protected BuddyRecord(long l) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        super.setType((short) 2);
    }

    /**
     * s1 becomes rawName, which getDisplayName shows for uins below 10000, and i sets the priority
     * that equals compares for type-9 records.
     */
    protected BuddyRecord(long l, String s, String s1, short word0, int i) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        nickname = s;
        super.rawName = s1;
        super.setType(word0);
        super.setPriority(i);
    }

    protected BuddyRecord(long l, short word0) {
        nickname = "";
        alertName = "";
        offInfo = "";
        uinFlagEx = new byte[0];
        extraBytes = null;
        pushFlags = 1281;
        signatureSeq = 0;
        onlineState = 20;
        unreadCount = 0;
        mqqLevel = 0L;
        groupListIndex = 0;
        buddyListId = 0L;
        extraInfo = null;
        lastMsgTime = 0L;
        sigBytes = null;
        pendingMessages = new Vector();
        uin = l;
        super.setType(word0);
    }

    /**
     * Returns bit byte0 of the array, counting from the low bit of byte 0; for byte0 = 12, i = 1
     * and j = 4, so bit 4 of abyte0[1] is tested. A null, empty or too short array gives false.
     * Shift binds tighter than &, so the byte is shifted first and then masked to its lowest bit.
     */
    public static boolean testBit(byte abyte0[], byte byte0) {
        if(abyte0 == null || abyte0.length == 0) {
            return false;
        } else {
            int i = byte0 / 8;
            int j = byte0 % 8;
            return i < abyte0.length && (0xff & abyte0[i] >> j & 1) != 0;
        }
    }
    
    protected int getSignatureSeq()
    {
        return signatureSeq;
    }
    
    @Override
    public TableData fromCursor(Cursor cursor) {
        // Builds and returns a new record rather than filling this one, so any instance can act as
        // the reader; only the columns written by insertRow are restored, and pushFlags,
        // onlineState and unreadCount keep their constructor defaults.
        BuddyRecord buddyrecord = new BuddyRecord(0L);
            buddyrecord.setBuddyListId(cursor.getLong(cursor.getColumnIndex("buddy_list_id")));
            buddyrecord.type = cursor.getShort(cursor.getColumnIndex("type"));
            buddyrecord.uin = cursor.getLong(cursor.getColumnIndex("uin"));
            buddyrecord.rowId = cursor.getLong(cursor.getColumnIndex("_ID"));
            buddyrecord.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            buddyrecord.alertName = cursor.getString(cursor.getColumnIndex("alertname"));
            buddyrecord.face = cursor.getShort(cursor.getColumnIndex("face"));
            buddyrecord.offInfo = cursor.getString(cursor.getColumnIndex("offinfo"));
            buddyrecord.uinFlagEx = cursor.getBlob(cursor.getColumnIndex("uinFlagEx"));
            // group_id is stored as an INTEGER but narrowed to a byte here, matching the byte
            // written by saveToDb and insertRow.
            buddyrecord.groupId = (byte)cursor.getShort(cursor.getColumnIndex("group_id"));
            buddyrecord.uinLevel = cursor.getLong(cursor.getColumnIndex("uin_level"));
            buddyrecord.qZoneFresh = cursor.getLong(cursor.getColumnIndex("qZone_fresh"));
            buddyrecord.signatureSeq = cursor.getInt(cursor.getColumnIndex("Signature_seq"));
            buddyrecord.mqqLevel = cursor.getLong(cursor.getColumnIndex("MQQLevel"));
        return buddyrecord;
    }
    
    /**
     * Returns the in-memory messages first, then the stored range from the base class; the flush
     * afterwards moves the in-memory messages to storage and empties the vector.
     */
    @Override
    public Vector queryMessages(int i, int j, long l, int k) {
        Vector vector = copyMessages();
        vector.addAll(super.queryMessages(i, j, l, k));
        flushMessages();
        return vector;
    }
    
    public byte getGroupId()
    {
        return groupId;
    }
    
    protected void setGroupId(byte byte0)
    {
        groupId = byte0;
    }
    
    protected void setSignatureSeq(int i)
    {
        signatureSeq = i;
    }
    
    public void setUinLevel(long l)
    {
        uinLevel = l;
    }
    
    /**
     * Uses IF NOT EXISTS so that insertRow can call this before every insert without error.
     */
    @Override
    public void createTable(SQLiteDatabase sqlitedatabase) {
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS \"qq_buddy_list_detail\" (\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"buddy_list_id\" INTEGER NOT NULL,\"type\" INTEGER NOT NULL,\"uin\" INTEGER NOT NULL,\"nickname\" TEXT,\"alertname\" TEXT,\"face\" INTEGER,\"offinfo\" TEXT,\"uinFlagEx\" BLOB,\"group_id\" INTEGER,\"uin_level\" INTEGER,\"qZone_fresh\" INTEGER,\"Signature_seq\" INTEGER,\"MQQLevel\" INTEGER);");
    }
    
    /**
     * Type-5 messages go to the pending queue and are not counted as unread. Others are put at
     * index 0 so the vector runs newest first, and unreadCount rises by one but stops at 100. Once
     * 100 messages sit in memory, the whole vector is written through QQ.userData.setMessages and
     * cleared, so at most 99 stay in memory between calls.
     */
    protected synchronized void addMessage(MsgRecord msgrecord)
    {
        if(msgrecord.getMsgType() == 5)
        {
            addPendingMessage(msgrecord);
        } else
        {
            messages.insertElementAt(msgrecord, 0);
            unreadCount++;
            if(unreadCount >= 100)
                unreadCount = 100;
            if(messages.size() >= 100)
            {
                QQ.userData.setMessages(uin, messages);
                messages.removeAllElements();
            }
        }
    }
    
    public void setAlertName(String s)
    {
        alertName = s;
    }
    
    public void setOnlineState(short word0)
    {
        onlineState = word0;
    }

    /**
     * Writes the current profile over the row matched by buddy list id and uin; flag decides
     * whether a missing row is then inserted, so false makes this an update only.
     */
    public void saveToDb(boolean flag) {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("type", Short.valueOf(type));
            contentvalues.put("nickname", nickname);
            contentvalues.put("alertname", alertName);
            contentvalues.put("face", Short.valueOf(face));
            contentvalues.put("offinfo", offInfo);
            contentvalues.put("uinFlagEx", uinFlagEx);
            contentvalues.put("group_id", Byte.valueOf(groupId));
            contentvalues.put("uin_level", Long.valueOf(uinLevel));
            contentvalues.put("qZone_fresh", Long.valueOf(qZoneFresh));
            contentvalues.put("Signature_seq", Integer.valueOf(signatureSeq));
            contentvalues.put("MQQLevel", Long.valueOf(mqqLevel));
            int i = SQLiteManager.updateRows(this, "qq_buddy_list_detail", contentvalues, "buddy_list_id=? and uin =?", new String[] {
                String.valueOf(getBuddyListId()), String.valueOf(uin)
            });
            // Insert a new row only when no existing row was updated
            if(i == 0 && flag)
                rowId = insertRow(SQLiteManager.getDefaultDatabase());
    }
    
    /**
     * Keeps a private copy, so later writes to the caller's array do not change this record; null
     * is ignored and the old flags stay.
     */
    public void setUinFlagEx(byte abyte0[])
    {
        if(abyte0 != null)
        {
            uinFlagEx = new byte[abyte0.length];
            System.arraycopy(abyte0, 0, uinFlagEx, 0, abyte0.length);
        }
    }

    /**
     * Creates the table if needed, then writes every profile column plus buddy_list_id and uin;
     * SQLiteDatabase.insert returns the new _ID, or -1 on failure, which is kept in rowId as well
     * as returned.
     */
    @Override
    public long insertRow(SQLiteDatabase sqlitedatabase) {
        createTable(sqlitedatabase);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("buddy_list_id", Long.valueOf(getBuddyListId()));
        contentvalues.put("type", Short.valueOf(type));
        contentvalues.put("uin", Long.valueOf(uin));
        contentvalues.put("nickname", nickname);
        contentvalues.put("alertname", alertName);
        contentvalues.put("face", Short.valueOf(face));
        contentvalues.put("offinfo", offInfo);
        contentvalues.put("uinFlagEx", uinFlagEx);
        contentvalues.put("group_id", Byte.valueOf(groupId));
        contentvalues.put("uin_level", Long.valueOf(uinLevel));
        contentvalues.put("qZone_fresh", Long.valueOf(qZoneFresh));
        contentvalues.put("Signature_seq", Integer.valueOf(signatureSeq));
        contentvalues.put("MQQLevel", Long.valueOf(mqqLevel));
        rowId = sqlitedatabase.insert("qq_buddy_list_detail", "_ID", contentvalues);
        return rowId;
    }
    
    /**
     * Hands out unread messages and may clear the dirty flag, notifying QQ.recordManager. With no
     * unread messages it returns an empty vector and clears dirty only when both the in-memory and
     * pending queues are empty. Type 9 returns null, so callers must check. Type 10 clears dirty
     * and returns the live messages vector itself, leaving unreadCount unchanged. Other types copy
     * the in-memory messages and load the rest from storage.
     */
    public synchronized Vector drainMessages()
    {
        Vector vector = new Vector();
        if(unreadCount == 0)
        {
            if((messages.size() == 0) && (pendingMessages.size() == 0))
            {
                dirty = false;
                QQ.recordManager.onRecordChanged(this);
            }
        } else
        if(type == 9)
            vector = null;
        else
        if(type == 10)
        {
            dirty = false;
            QQ.recordManager.onRecordChanged(this);
            vector = messages;
        } else
        {
            vector = copyMessages();
            // Unread messages that are not in memory were already flushed; for example,
            // unreadCount 5 with 3 in memory loads 2 more from QQ.userData.
            int i = unreadCount - vector.size();
            if(i > 0)
                vector.addAll(QQ.userData.loadMessages(uin, i));
            // Once the copy is taken, the in-memory messages go to storage and the count resets,
            // so the next drain starts from zero.
            flushMessages();
            unreadCount = 0;
            if(messages.size() == 0)
            {
                dirty = false;
                QQ.recordManager.onRecordChanged(this);
            }
        }
        return vector;   
    }
    
    public void setGroupListIndex(byte byte0)
    {
        groupListIndex = byte0;
    }
    
    public void setUnreadCount(int i)
    {
        unreadCount = i;
    }
    
    public void setMqqLevel(long l)
    {
        mqqLevel = l;
    }
    
    protected synchronized void addPendingMessage(MsgRecord msgrecord)
    {
        pendingMessages.insertElementAt(msgrecord, 0);
    }
    
    public void setNickname(String s)
    {
        nickname = s;
    }
    
    public void setPushFlags(short word0)
    {
        pushFlags = word0;
    }
    
    public void setExtraBytes(byte abyte0[])
    {
        extraBytes = abyte0;
    }
    
    public int getUnreadCount()
    {
        return unreadCount;
    }
    
    public void setLastMsgTime(long l)
    {
        lastMsgTime = l;
    }
    
    public void setOffInfoText(String s)
    {
        setOffInfo(s);
    }
    
    /**
     * Writes the whole in-memory vector for this uin and empties it; it does nothing when the
     * vector is already empty, so no empty batch is stored.
     */
    protected synchronized void flushMessages()
    {
        if(messages.size() != 0)
        {
            QQ.userData.setMessages(uin, messages);
            messages.removeAllElements();
        }
    }
    
    public void setBuddyListId(long l)
    {
        buddyListId = l;
    }
    
    public void setOffInfo(String s)
    {
        offInfo = s;
    }

    /**
     * Picks the first usable name: a non-empty alert name, then a non-empty nickname, then the uin
     * as decimal text when it is at least 10000, else rawName. For example, uin 12345 with both
     * names empty gives "12345".
     */
    @Override
    public String getDisplayName() {
        if(alertName != null && alertName.length() != 0)
            return alertName;
        if(nickname != null && nickname.length() != 0)
            return nickname;
        if(uin >= 10000L)
            return "" + uin;
        else
            return rawName;
    }

    public String getAlertName()
    {
        return alertName;
    }
    
    public String getNickname()
    {
        return nickname;
    }
    
    /**
     * Returns the raw state unless the record has a group list, in which case states 20 and 40 are
     * reported as 0; ExternalShowFormula sorts on this value.
     */
    public short getOnlineStatus()
    {
        short word0 = onlineState;
        if(hasGroupList())
            if(onlineState != 40 && onlineState != 20)
                word0 = onlineState;
            else
                word0 = 0;
        return word0;
    }
    
    public String getOffInfo() {
        return getOffInfoValue();
    }

    /**
     * Writes only the offinfo column and never inserts, so it has no effect until the row exists.
     */
    public void saveOffInfo() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("offinfo", offInfo);
        SQLiteManager.updateRows(this, "qq_buddy_list_detail", contentvalues, "buddy_list_id=? and uin=?", new String[] {
            String.valueOf(getBuddyListId()), String.valueOf(uin)
        });
    }
    
    public long getUinLevel()
    {
        return uinLevel;
    }
    
    /**
     * Type 3 is always visible. Any other type needs pushFlags within 0..1280 and an online state
     * of 10 or 30; with the default pushFlags of 1281 the answer is false whatever the state.
     */
    public boolean isOnlineVisible()
    {
        boolean flag;
        if(3 == type)
        {
            flag = true;
        } else
        {
            if(pushFlags >= 0 && pushFlags <= 1280)
            {
                flag = (onlineState == 10 || onlineState == 30) ? true : false;
            } else
            {
                flag = false;
            }
        }
        return flag;
    }
    
    public boolean hasMqqLevel()
    {
        return mqqLevel > 0L;
    }
    
    public boolean hasGroupList()
    {
        return groupListIndex > 0;
    }
    
    
    public long getMqqLevel()
    {
        return mqqLevel;
    }
    
    /**
     * Reports unread messages only while the record is dirty; drainMessages clears dirty, which
     * makes this 0.
     */
    @Override
    public int getPendingCount()
    {
        return dirty ? unreadCount : 0;
    }
    
    /**
     * Bit 12 is bit 4 of the second byte of uinFlagEx, per testBit.
     */
    public boolean isFlagBit12()
    {
        return testBit(uinFlagEx, (byte) 12);
    }
    
    public long getLastMsgTime()
    {
        return lastMsgTime;
    }
    
    public String getOffInfoValue()
    {
        return offInfo;
    }
    
    public void saveRecord()
    {
        saveToDb(true);
    }
    
    public long getBuddyListId()
    {
        return buddyListId;
    }
    
    public long getRowId()
    {
        return rowId;
    }

    /** Time (ms) of the last local change to this record, 0 if never changed. */
    private long modifiedTime;

    /** 1 for a buddy of the server's list (type 1), so its removal goes there. */
    public byte getSyncState() {
        return (byte) (type == 1 ? 1 : 0);
    }

    /** The record was changed here: it is marked unread-dirty and stored. */
    public void markModified() {
        // Stamps the change time first so that it is current when the record is saved; saveRecord
        // calls saveToDb(true), which inserts the row if no existing one was updated. modifiedTime
        // is not a table column, so it is lost when the record is read back.
        modifiedTime = System.currentTimeMillis();
        markDirty();
        saveRecord();
    }

    /** Seconds of the last local change, which the server compares with its memo time. */
    public long getTimestamp() {
        // Integer division drops the milliseconds: 12,345 ms gives 12, and a record that was never
        // modified gives 0.
        return modifiedTime / 1000L;
    }

    /** Type 3 records are always shown online (isOnlineVisible), so their state is not asked. */
    public boolean needsStateQuery() {
        return type != 3;
    }
}
