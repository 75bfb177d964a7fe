/*
 * Stores one account setting as a row of qq_global: the uin and key of the setting, with a number
 * value and a blob value. fromCursor reads the current row into a new object with the same owner.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

/**
 * One row of qq_global: setting key of an account with its number or blob value.
 */
class GlobalData$SettingData implements TableData {
    final GlobalData owner;
    long uin;
    int key;
    long value;
    byte[] blobValue;

    GlobalData$SettingData(GlobalData owner) {
        this.owner = owner;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_global(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " uin INTEGER, key INTEGER, integerValue INTEGER, blobValue BLOB);");
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        GlobalData$SettingData row = new GlobalData$SettingData(owner);
        row.uin = cursor.getLong(cursor.getColumnIndex("uin"));
        row.key = cursor.getInt(cursor.getColumnIndex("key"));
        row.value = cursor.getLong(cursor.getColumnIndex("integerValue"));
        row.blobValue = cursor.getBlob(cursor.getColumnIndex("blobValue"));
        return row;
    }

    @Override
    public long insertRow(SQLiteDatabase db) {
        // Creating the table first lets the insert work on a new database.
        createTable(db);
        ContentValues cv = new ContentValues();
        cv.put("uin", uin);
        cv.put("key", key);
        cv.put("integerValue", value);
        cv.put("blobValue", blobValue);
        // No earlier row with the same uin and key is deleted, so each call adds a row with a new
        // _id.
        return db.insert("qq_global", null, cv);
    }
}
