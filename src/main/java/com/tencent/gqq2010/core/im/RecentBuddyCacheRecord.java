/*
 * Maps one row of the qq_recent_buddy_cache table, which ties a record id of a given type to a
 * recent list id. createTable makes the table, insertRow writes this object's three fields as a
 * new row, and fromCursor reads a row into a fresh object.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

class RecentBuddyCacheRecord implements TableData
{

    int recordType;

    public RecentBuddyCacheRecord(int recordType)
    {
        this.recordType = recordType;
    }

    long recentListId;
    long recordId;

    @Override
    public TableData fromCursor(Cursor cursor)
    {
        // The type 1 passed here is replaced by the row's recordType column.
        RecentBuddyCacheRecord buddyBasicRecord = new RecentBuddyCacheRecord(1);
        buddyBasicRecord.recentListId = cursor.getLong(cursor
                .getColumnIndex("recentRecordListID"));
        buddyBasicRecord.recordType = cursor.getInt(cursor
                .getColumnIndex("recordType"));
        buddyBasicRecord.recordId = cursor.getLong(cursor
                .getColumnIndex("recordId"));
        return buddyBasicRecord;
    }

    @Override
    public void createTable(SQLiteDatabase db)
    {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder
                .append("CREATE TABLE IF NOT EXISTS \"qq_recent_buddy_cache\" (");
        strBuilder.append("\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT,");
        strBuilder.append("\"recentRecordListID\" INTEGER,");
        strBuilder.append("\"recordType\" INTEGER,");
        strBuilder.append("\"recordId\" INTEGER");
        strBuilder.append(");");
        db.execSQL(strBuilder.toString());
    }

    @Override
    public long insertRow(SQLiteDatabase db)
    {
        // Creating the table first lets the insert work on a fresh database; the returned id is -1
        // if the insert fails.
        createTable(db);
        ContentValues content = new ContentValues();
        content.put("recordType", recordType);
        content.put("recentRecordListID", recentListId);
        content.put("recordId", recordId);
        long id = db.insert("qq_recent_buddy_cache", "_ID", content);
        return id;
    }

}
