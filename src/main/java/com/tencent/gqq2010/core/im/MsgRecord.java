/*
 * Represents one chat message and maps it to a row of the qq_msgHistory SQLite table. Constructors
 * fill the fields and stamp timeflag with the current time. save attaches the owner and
 * conversation ids and calls insertRow, which creates the table if needed and keeps the row id
 * that update later uses as its key. fromCursor rebuilds a record from a row, reading columns by
 * position in the order createTable declares them. The static count methods delete a user's rows
 * from both the external and the main database helpers and return how many were deleted.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Date;
import java.util.Vector;

public class MsgRecord implements TableData {

    /**
     * Copy of the snapshot strings, filled once by setSnapshot; null until then.
     */
    private Vector snapshot;
    /**
     * Extra body parts appended by addBody; stays null until the first call, so getBodies can
     * return null.
     */
    private Vector bodies;

    /**
     * Primary key of the stored row; set by insertRow and fromCursor, and matched against _ID by
     * update.
     */
    private long rowId;

    private int msgType;
    private int subType;
    private long senderUin;
    private String senderName;
    private long receiverUin;
    private String receiverName;
    /**
     * Creation time in milliseconds since the epoch, taken from Date.getTime in the constructors.
     */
    private long timeflag;

    private int msgBodyType;
    private String msgBody;
    private boolean valid;
    private byte status;
    /**
     * extra and status have no table columns, so a record rebuilt by fromCursor has them at their
     * defaults.
     */
    private String extra;
    public String olPicParam;

    /**
     * Owner account of the row; insertRow stores nothing while it is 0.
     */
    private long selfUin;
    /**
     * Conversation partner; 0 means not yet known, and resolveUin fills it on first use.
     */
    private long uin;

    public FileMsg fileMsg;

    /**
     * Defaults: rowId -1 marks a record not yet inserted, so update refuses it. selfUin 0 makes
     * insertRow refuse it until save sets an owner.
     */
    protected MsgRecord() {
        snapshot = null;
        rowId = -1;
        senderName = "";
        receiverName = "";
        msgBodyType = 1;
        msgBody = "";
        valid = true;
        status = -1;
        extra = "";
        olPicParam = "";
        selfUin = 0;
        uin = 0;
    }

    /**
     * Builds an outgoing record with the logged-in account as sender; a non-null fileMsg selects
     * the constructor that links file and record both ways.
     */
    public static MsgRecord create(int msgType, long receiverUin, int msgBodyType, String msgBody, FileMsg fileMsg) {
        if (fileMsg == null)
            return new MsgRecord(msgType, QQ.userData.getSelfUin(), receiverUin, msgBodyType, msgBody);
        else
            return new MsgRecord(msgType, QQ.userData.getSelfUin(), receiverUin, msgBodyType, msgBody, fileMsg);
    }

    /**
     * A null msgBody is stored as an empty string.
     */
    public MsgRecord(int msgType, long senderUin, long receiverUin, int msgBodyType, String msgBody) {
        this();

        this.msgType = msgType;
        this.senderUin = senderUin;
        this.receiverUin = receiverUin;
        this.msgBodyType = msgBodyType;
        this.msgBody = (msgBody == null ? "" : msgBody);
        this.timeflag = new Date().getTime();
    }

    public MsgRecord(int msgType, long senderUin, long receiverUin, int msgBodyType, String msgBody, FileMsg fileMsg) {
        this(msgType, senderUin, receiverUin, msgBodyType, msgBody);

        this.fileMsg = fileMsg;
        this.olPicParam = fileMsg.fileRealName;
        // fileMsg must not be null here. subType keeps the file state; OffLineFileController
        // updates it when the transfer ends.
        fileMsg.setMsgRecord(this);
        this.subType = fileMsg.getState();
    }

    /**
     * Same as the five-argument form but also keeps extra, with null turned into an empty string.
     */
    protected MsgRecord(int msgType, long senderUin, long receiverUin, int msgBodyType, String msgBody, String extra) {
        this();

        this.msgType = msgType;
        this.senderUin = senderUin;
        this.receiverUin = receiverUin;
        this.msgBodyType = msgBodyType;
        this.msgBody = (msgBody == null ? "" : msgBody);
        this.timeflag = new Date().getTime();
        this.extra = (extra == null ? "" : extra);
    }

    /**
     * Uses body type 1, the same default the no-argument constructor sets.
     */
    protected MsgRecord(int msgType, long senderUin, long receiverUin, String msgBody) {
        this(msgType, senderUin, receiverUin, 1, msgBody);
    }

    protected MsgRecord(int msgType, long senderUin, String senderName, long receiverUin, String receiverName,
            String msgBody) {
        this(msgType, senderUin, receiverUin, msgBody);
    }

    /**
     * Compares against the account logged in now, not the stored selfUin, so the answer follows
     * whoever is currently logged in.
     */
    public boolean isSelf() {
        return getSenderUin() == QQ.userData.getSelfUin();
    }

    /**
     * Builds the column values for both insert and update; rowId is left out because _ID is
     * autoincrement, and status, extra and valid have no columns.
     */
    private ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("selfUin", selfUin);
        // resolveUin reads selfUin, so selfUin must be set first. save does this before
        // insertRow.
        contentValues.put("uin", resolveUin(getSenderUin(), getReceiverUin()));
        contentValues.put("msgType", getMsgType());
        contentValues.put("subType", getSubType());

        contentValues.put("senderUin", getSenderUin());
        contentValues.put("senderName", getSenderName());
        contentValues.put("receiverUin", getReceiverUin());
        contentValues.put("receiverName", getReceiverName());
        contentValues.put("timeflag", getTimeflag());
        contentValues.put("msgBodyType", getMsgBodyType());
        contentValues.put("msgBody", getMsgBody());
        contentValues.put("olPicParam", olPicParam);

        return contentValues;
    }

    /**
     * Setting uin before insertRow makes resolveUin return contactId unchanged; with contactId 0
     * it falls back to working out the partner from sender and receiver. Returns the new row id or
     * -1.
     */
    public long save(SQLiteDatabase db, long userId, long contactId) {
        uin = contactId;
        selfUin = userId;
        return insertRow(db);
    }

    // the conversation partner is whichever side is not the own account
    private long resolveUin(long senderUin, long receiverUin) {

        // A known partner wins. Example: selfUin 100, sender 100, receiver 200 gives 200 and
        // caches it in uin; sender 200, receiver 100 also gives 200; if neither side is 100 the
        // result is 0 and nothing is cached.
        if (uin != 0)
            return uin;

        if (senderUin == selfUin) {
            return uin = receiverUin;
        }
        else if (receiverUin == selfUin) {
            return uin = senderUin;
        }
        else
            return 0;
    }

    /**
     * Deletes every qq_msgHistory row owned by selfUin in the external database and in the main
     * one, and returns the sum of rows deleted.
     */
    public static int countMessagesForSelf(long selfUin) {
        int result = SQLiteManager.deleteRows(SQLiteManager.getExternalHelper(), new MsgRecord(),
                "qq_msgHistory", "selfUin=?", new String[] { selfUin + "" });
        return result + SQLiteManager.deleteRows(SQLiteManager.getDbHelper(), new MsgRecord(),
                "qq_msgHistory", "selfUin=?", new String[] { selfUin + "" });
    }

    /**
     * contactId 0 widens the delete to all conversations of userId; otherwise only rows matching
     * both owner and partner go, again from both databases with the counts added.
     */
    public static int countMessages(long userId, long contactId) {
        if (contactId == 0)
            return countMessagesForSelf(userId);
        else {
            int result = SQLiteManager.deleteRows(SQLiteManager.getExternalHelper(), new MsgRecord(),
                    "qq_msgHistory", "selfUin=? AND uin=?", new String[] { userId + "", contactId + "" });
            return result
                    + SQLiteManager.deleteRows(SQLiteManager.getDbHelper(), new MsgRecord(),
                            "qq_msgHistory", "selfUin=? AND uin=?", new String[] { userId + "", contactId + "" });
        }
    }

    @Override
    public long insertRow(SQLiteDatabase db) {
        // Run on every insert; IF NOT EXISTS makes it repeatable, so a fresh database needs no
        // separate setup step.
        createTable(db);

        if (selfUin == 0)
            return -1;
        // db.insert returns -1 on failure, and that value also keeps update refusing this record.
        return rowId = db.insert("qq_msgHistory", null, toContentValues());
    }

    public boolean update(SQLiteDatabase db) {
        // Only a record that was inserted or loaded has a row to match; true means at least one
        // row changed.
        if (rowId == -1)
            return false;
        else
            return db.update("qq_msgHistory", toContentValues(), "_ID=?",
                    new String[] { rowId + "" }) > 0;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // The column order here is the positional order fromCursor reads, with _ID at 0 through
        // olPicParam at 12.
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_msgHistory(_ID INTEGER PRIMARY KEY autoincrement,selfUin INTEGER,uin INTEGER,msgType INTEGER,subType INTEGER,senderUin INTEGER,senderName TEXT,receiverUin INTEGER,receiverName TEXT,timeflag INTEGER,msgBodyType INTEGER,msgBody TEXT,olPicParam TEXT);");
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        MsgRecord msgRecord = new MsgRecord();

        // Indexes assume a cursor with all columns in table order; any other projection would
        // shift every value.
        msgRecord.rowId = cursor.getLong(0);

        msgRecord.setSelfUin(cursor.getLong(1));
        msgRecord.setUin(cursor.getLong(2));

        msgRecord.setMsgType(cursor.getInt(3));
        msgRecord.setSubType(cursor.getInt(4));

        msgRecord.setSenderName(cursor.getString(6));
        msgRecord.setSenderUin(cursor.getLong(5));

        msgRecord.setReceiverName(cursor.getString(8));
        msgRecord.setReceiverUin(cursor.getLong(7));

        msgRecord.setTimeflag(cursor.getLong(9));

        msgRecord.setMsgBodyType(cursor.getInt(10));
        // If the column cannot be read as text, the raw bytes are decoded with the platform
        // default charset.
        try {
            msgRecord.setMsgBody(cursor.getString(11));
        }
        catch (Exception e) {
            msgRecord.setMsgBody(new String(cursor.getBlob(11)));
        }

        msgRecord.setOlPicParam(cursor.getString(12));

        return msgRecord;
    }

    // msgType
    protected void setMsgType(int type) {
        msgType = type;
    }

    public int getMsgType() {
        return msgType;
    }

    // subType
    protected void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    // senderUin
    protected void setSenderUin(long id) {
        senderUin = id;
    }

    public long getSenderUin() {
        return senderUin;
    }

    // senderName
    protected void setSenderName(String name) {
        senderName = (name == null ? "" : name);
    }

    public String getSenderName() {
        return senderName;
    }

    // receiverUin
    protected void setReceiverUin(long id) {
        receiverUin = id;
    }

    public long getReceiverUin() {
        return receiverUin;
    }

    // receiverName
    protected void setReceiverName(String name) {
        receiverName = (name == null ? "" : name);
    }

    public String getReceiverName() {
        return receiverName;
    }

    // timeflag
    protected void setTimeflag(long timeflag) {
        this.timeflag = timeflag;
    }

    public long getTimeflag() {
        return timeflag;
    }

    // msgBodyType
    protected void setMsgBodyType(int type) {
        msgBodyType = type;
    }

    public int getMsgBodyType() {
        return msgBodyType;
    }

    // msgBody
    protected void setMsgBody(String body) {
        msgBody = (body == null ? "" : body);
    }

    public String getMsgBody() {
        return msgBody;
    }

    // bodies
    protected void addBody(String body) {
        if (null == bodies) {
            bodies = new Vector();
        }
        bodies.addElement(body);
    }

    // uin
    protected void setUin(long id) {
        uin = id;
    }

    public long getRowId() {
        return rowId;
    }

    public boolean isValid() {
        return this.valid;
    }

    protected void setSnapshot(Vector snapshotStrs) {
        // only set once
        if (null == this.snapshot) {
            this.snapshot = new Vector();
            for (int i = 0; i < snapshotStrs.size(); ++i) {
                this.snapshot.addElement(snapshotStrs.elementAt(i));
            }
        }
    }

    public Vector getSnapshot() {
        return this.snapshot;
    }

    public Vector getBodies() {
        return this.bodies;
    }

    protected MsgRecord copy() {
        // Only type, parties, time and body are copied. The clone has rowId -1 and selfUin 0, so
        // update refuses it and insertRow stores nothing until save or setSelfUin sets an owner.
        MsgRecord clone = new MsgRecord();
        clone.msgType = msgType;
        clone.senderUin = senderUin;
        clone.receiverUin = receiverUin;
        clone.timeflag = timeflag;

        clone.msgBodyType = msgBodyType;
        clone.msgBody = msgBody;

        return clone;
    }

    @Override
    protected Object clone() {
        // Delegates to copy instead of super.clone, so no CloneNotSupportedException can arise
        // here.
        return copy();
    }

    public void setOlPicParam(String olPicParam) {
        this.olPicParam = olPicParam;
    }

    public void setSelfUin(long selfUin) {
        this.selfUin = selfUin;
    }

    public boolean isMultimedia() {
        // Body types 3 and 4 count as multimedia.
        return getMsgBodyType() == 3 || getMsgBodyType() == 4;
    }
}
