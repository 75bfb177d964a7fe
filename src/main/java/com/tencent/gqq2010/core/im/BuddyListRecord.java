/*
 * Holds one contact list of a user, both in memory and as a row of the qq_buddy_list_main table.
 * In memory it keeps its entries in a Vector and indexes them by uin in a Hashtable. It also keeps
 * flags saying which download stages have finished and when the list and offline info were last
 * fetched. save() updates the row that matches selfUin and type, inserts one through insertRow
 * when none matched, and looks up the row id if it is still 0. fromCursor reads such a row back,
 * and reset() empties the list for a fresh download while keeping the row identity.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
class BuddyListRecord implements TableData
{

    /**
     * Stage flags like this one are written as booleans and read back by fromCursor as true for
     * any nonzero column value.
     */
    public boolean simpleInfoFinished;

    public long lastListTime;
    public long lastOffInfoTime;
    public boolean flagExFinished;
    public boolean offInfoFinished;
    public boolean memoFinished;
    public boolean listFinished;
    /**
     * Primary key of the table row; 0 means not yet known, which makes save() look it up after
     * writing.
     */
    public long rowId;
    public String type;
    /**
     * Owner uin used in save()'s row match; a value of 0 is replaced by owner.getSelfUin() on the
     * next save.
     */
    public long selfUin;
    /**
     * Keys are boxed Long uins: getBuddy autoboxes its long argument, so an entry stored under an
     * Integer key would never be found.
     */
    public Hashtable buddyMap ;

    public BuddyListRecord(UserData userData, String listType)
    {
        owner = userData;
        rowId = 0;
        selfUin = 0;
        simpleInfoFinished = false;
        listFinished = false;
        memoFinished = false;
        offInfoFinished = false;
        flagExFinished = false;
        lastOffInfoTime = 0;
        lastListTime = 0;
        type = listType;
        setElements(new Vector());
        buddyMap = new Hashtable();
    }

    public CommonBuddyRecord getBuddy(long uin)
    {
        return (CommonBuddyRecord) buddyMap.get(uin);
    }

    @Override
    public TableData fromCursor(Cursor cursor)
    {
        // The owner is carried over and the placeholder type is overwritten from the row below;
        // the new record's Vector and buddyMap start empty and this instance is not changed.
        BuddyListRecord buddyListRecord = new BuddyListRecord(owner, "buddy");
        buddyListRecord.rowId = cursor.getLong(cursor.getColumnIndex("_ID"));
        buddyListRecord.selfUin = cursor.getLong(cursor
                .getColumnIndex("selfUin"));
        buddyListRecord.type = cursor.getString(cursor.getColumnIndex("type"));
        buddyListRecord.listFinished = cursor.getInt(cursor
                .getColumnIndex("isListFinished")) == 0 ? false : true;
        buddyListRecord.lastListTime = cursor.getLong(cursor
                .getColumnIndex("lastGetList"));
        buddyListRecord.simpleInfoFinished = cursor.getInt(cursor
                .getColumnIndex("isSimpleInfoFinished")) == 0 ? false : true;
        buddyListRecord.memoFinished = cursor.getInt(cursor
                .getColumnIndex("isMemoFinished")) == 0 ? false : true;
        buddyListRecord.offInfoFinished = cursor.getInt(cursor
                .getColumnIndex("isOffInfoFinished")) == 0 ? false : true;
        buddyListRecord.flagExFinished = cursor.getInt(cursor
                .getColumnIndex("isFlagExFinished")) == 0 ? false : true;
        buddyListRecord.lastOffInfoTime = cursor.getLong(cursor
                .getColumnIndex("lastGetOffInfo"));
        return buddyListRecord;
    }

    /**
     * Clears entries, map, stage flags and timestamps but leaves rowId, selfUin and type, so a
     * later save() updates the same row instead of inserting a new one.
     */
    public void reset()
    {
        getElements().removeAllElements();
        buddyMap.clear();
        simpleInfoFinished = false;
        listFinished = false;
        memoFinished = false;
        offInfoFinished = false;
        flagExFinished = false;
        lastOffInfoTime = 0;
        lastListTime = 0;
    }

    @Override
    public void createTable(SQLiteDatabase db)
    {
        // IF NOT EXISTS turns the statement into a no-op once the table exists, so insertRow and
        // save can run it before every write.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder
                .append("CREATE TABLE IF NOT EXISTS \"qq_buddy_list_main\" (");
        strBuilder.append("\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT,");
        strBuilder.append("\"selfUin\" INTEGER,");
        strBuilder.append("\"type\" TEXT,");
        strBuilder.append("\"selfEmail\" TEXT,");
        strBuilder.append("\"isListFinished\" INTEGER,");
        strBuilder.append("\"lastGetList\" INTEGER,");
        strBuilder.append("\"isSimpleInfoFinished\" INTEGER,");
        strBuilder.append("\"isMemoFinished\" INTEGER,");
        strBuilder.append("\"isOffInfoFinished\" INTEGER,");
        strBuilder.append("\"isFlagExFinished\" INTEGER,");
        strBuilder.append("\"lastGetOffInfo\" INTEGER");
        strBuilder.append(");");
        db.execSQL(strBuilder.toString());
    }

    public void setElements(Vector elements)
    {
        this.elements = elements;
    }

    @Override
    public long insertRow(SQLiteDatabase db)
    {
        createTable(db);
        ContentValues values = new ContentValues();

        // Unlike save(), this takes the uin straight from the owner, not from the selfUin field.
        values.put("selfUin", owner.getSelfUin());
        values.put("type", type);
        values.put("isListFinished", listFinished);
        values.put("lastGetList", lastListTime);
        values.put("isSimpleInfoFinished", simpleInfoFinished);
        values.put("isMemoFinished", memoFinished);
        values.put("isOffInfoFinished", offInfoFinished);
        values.put("isFlagExFinished", flagExFinished);
        values.put("lastGetOffInfo", lastOffInfoTime);

        // Returns the new _ID, or -1 if SQLite rejects the insert.
        return db.insert("qq_buddy_list_main", "_ID", values);
    }

    public void save()
    {
        if (selfUin == 0)
        {
            selfUin = owner.getSelfUin();
        }

        SQLiteDatabase mainDatabase = SQLiteManager.getDefaultDatabase();
        createTable(mainDatabase);

        ContentValues values = new ContentValues();
        values.put("isListFinished", listFinished);
        values.put("lastGetList", lastListTime);
        values.put("isSimpleInfoFinished", simpleInfoFinished);
        values.put("isMemoFinished", memoFinished);
        values.put("isOffInfoFinished", offInfoFinished);
        values.put("isFlagExFinished", flagExFinished);
        values.put("lastGetOffInfo", lastOffInfoTime);

        // Only the state columns are written; rows are matched on owner uin and list type.
        int affected = mainDatabase.update("qq_buddy_list_main", values,
                "selfuin =? and type=?", new String[] { String.valueOf(selfUin),
                        String.valueOf(type) });

        // Nothing matched, as on the first save of a new list, so a row is inserted and its id
        // kept.
        if (affected == 0)
        {
            rowId = insertRow(mainDatabase);
        }

        // Reached when the update succeeded for a record whose rowId was never loaded; the id is
        // then read from the first matching row.
        if (rowId == 0)
        {
            Cursor cursor = mainDatabase.query("qq_buddy_list_main",
                    new String[] { "_ID" }, "selfuin =? and type=?",
                    new String[] { String.valueOf(selfUin), String.valueOf(type) },
                    null, null, null, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    rowId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
    }

    public long getRowId()
    {
        return rowId;
    }

    public Vector getElements()
    {
        return elements;
    }

    Vector elements;
    final UserData owner;

}
