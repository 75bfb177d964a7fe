package com.tencent.qq;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

class RestoreRecord implements TableData {
    long senderUin;
    long selfUin;
    int unreadNum;
    final RestoreManager manager;

    RestoreRecord(RestoreManager manager) {
        this.manager = manager;
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        RestoreRecord record = new RestoreRecord(this.manager);
        record.selfUin = cursor.getLong(cursor.getColumnIndex("selfuin"));
        record.senderUin = cursor.getLong(cursor.getColumnIndex("senderuin"));
        record.unreadNum = cursor.getInt(cursor.getColumnIndex("unreadNum"));
        return ((TableData)record);
    }

    public void updateUnreadNum() {
        SQLiteDatabase database = SQLiteManager.getDefaultDatabase();
        this.createTable(database);
        ContentValues values = new ContentValues();
        values.put("unreadnum", Integer.valueOf(this.unreadNum));
        if(SQLiteManager.updateRows(((TableData)this), "qq_restore_data", values, "selfuin=? and senderuin=?", new String[]{String.valueOf(this.selfUin), String.valueOf(this.senderUin)}) == 0) {
            this.insertRow(database);
        }
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS \"qq_restore_data\" (\"_ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"selfuin\" INTEGER NOT NULL,\"senderuin\" INTEGER NOT NULL,\"unreadNum\" INTEGER);");
    }

    @Override
    public long insertRow(SQLiteDatabase database) {
        this.createTable(database);
        ContentValues values = new ContentValues();
        values.put("selfuin", Long.valueOf(this.selfUin));
        values.put("senderuin", Long.valueOf(this.senderUin));
        values.put("unreadnum", Integer.valueOf(this.unreadNum));
        return database.insert("qq_restore_data", null, values);
    }
}
