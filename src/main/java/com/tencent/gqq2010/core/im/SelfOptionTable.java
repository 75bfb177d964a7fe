/*
 * Stores one ksid byte blob per uin in the qq_selfOption table, where uin is the primary key. save
 * updates the row for this uin and inserts one only when no row matched, so repeated saves keep a
 * single row per user. fromCursor reads both columns into a new instance.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

class SelfOptionTable implements TableData {
    long uin;
    byte[] ksid;
    final UserData owner;

    SelfOptionTable(UserData paramUserData) {
        this.owner = paramUserData;
    }

    @Override
    public TableData fromCursor(Cursor paramCursor) {
        SelfOptionTable localSelfOptionTable = new SelfOptionTable(this.owner);
        localSelfOptionTable.uin = paramCursor.getLong(paramCursor.getColumnIndex("uin"));
        localSelfOptionTable.ksid = paramCursor.getBlob(paramCursor.getColumnIndex("ksid"));
        return localSelfOptionTable;
    }

    public void save() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("uin", Long.valueOf(this.uin));
        localContentValues.put("ksid", this.ksid);
        if (SQLiteManager.updateRows(this, "qq_selfOption", localContentValues, "uin=?", new String[]{String.valueOf(this.uin)}) == 0)
            insertRow(SQLiteManager.getDefaultDatabase());
    }

    @Override
    public void createTable(SQLiteDatabase paramGTimeDB) {
        paramGTimeDB.execSQL("CREATE TABLE IF NOT EXISTS qq_selfOption(uin INTEGER PRIMARY KEY,ksid BLOB);");
    }

    @Override
    public long insertRow(SQLiteDatabase paramGTimeDB) {
        // Creating the table here also covers save's insert fallback; inserting a uin that already
        // exists breaks the primary key, and insert then returns -1.
        createTable(paramGTimeDB);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("uin", Long.valueOf(this.uin));
        localContentValues.put("ksid", this.ksid);
        return paramGTimeDB.insert("qq_selfOption", null, localContentValues);
    }
}
