/*
 * Keeps an in-memory Vector of group-list items with a finished status and stores only their count
 * and that status as a qq_qGroupList_main row keyed by uin. save updates the row matching uin, or
 * inserts one and records its id when no row matched. fromCursor restores rowId and finished but
 * not uin or the items.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.Vector;

class QGroupListTable implements TableData {
    private long rowId;
    public long uin;
    Vector items;
    boolean finished;
    final UserData owner;

    QGroupListTable(UserData paramUserData) {
        this.owner = paramUserData;
        this.finished = false;
        this.items = new Vector();
        // -1 marks an object with no known row until fromCursor or an inserting save sets the id.
        this.rowId = -1L;
    }

    @Override
    public TableData fromCursor(Cursor paramCursor) {
        QGroupListTable localQGroupListTable = new QGroupListTable(this.owner);
        localQGroupListTable.rowId = paramCursor.getLong(paramCursor.getColumnIndex("_ID"));
        localQGroupListTable.finished = (paramCursor.getInt(paramCursor.getColumnIndex("isQGroupListFinished")) == 1);
        return localQGroupListTable;
    }

    public Vector getItems() {
        // Returns the live Vector, so changes made by callers alter the count that save writes.
        return this.items;
    }

    @Override
    public void createTable(SQLiteDatabase paramGTimeDB) {
        paramGTimeDB.execSQL("CREATE TABLE IF NOT EXISTS qq_qGroupList_main (_ID INTEGER PRIMARY KEY AUTOINCREMENT," + "uin INTEGER,size INTEGER,isQGroupListFinished INTEGER);");
    }

    public long getRowId() {
        return this.rowId;
    }

    @Override
    public long insertRow(SQLiteDatabase paramGTimeDB) {
        createTable(paramGTimeDB);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("uin", Long.valueOf(this.uin));
        localContentValues.put("size", Integer.valueOf(this.items.size()));
        // SQLite stores the Boolean as 1 or 0, which fromCursor compares against 1.
        localContentValues.put("isQGroupListFinished", Boolean.valueOf(this.finished));
        return paramGTimeDB.insert("qq_qGroupList_main", null, localContentValues);
    }

    public void reset() {
        // Clears the items and status but keeps uin and rowId, so a later save updates the same
        // row.
        this.items.removeAllElements();
        this.finished = false;
    }

    public void save() {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("size", Integer.valueOf(this.items.size()));
        localContentValues.put("isQGroupListFinished", Boolean.valueOf(this.finished));
        // A zero count means no row has this uin, so a new row is inserted instead; both paths
        // write the same size and status.
        if (SQLiteManager.updateRows(this, "qq_qGroupList_main", localContentValues, "uin=?", new String[]{String.valueOf(this.uin)}) == 0)
            this.rowId = insertRow(SQLiteManager.getDefaultDatabase());
    }
}
