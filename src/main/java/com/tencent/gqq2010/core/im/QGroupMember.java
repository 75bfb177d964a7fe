/*
 * Maps a group member to a row of qq_qGroupCache, whose primary key is uin. insertRow stores with
 * replace, so saving a known member overwrites its face and nickname. insertRow does not create
 * the table, which must already exist, for example through clearCache.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

/**
 * A group member's nickname and face, kept in QGroupInfoRecord's member cache and stored in
 * qq_qGroupCache. Two members are equal when their uins are.
 */
class QGroupMember implements TableData {
    long uin;
    short face;
    String nickname = "";

    QGroupMember(long uin) {
        this.uin = uin;
    }

    /** Deletes every stored member; UserDataManager then stores the cache anew. */
    static void clearCache() {
        SQLiteDatabase db = SQLiteManager.getDefaultDatabase();
        // A member with uin 0 only supplies createTable. Without it, the delete would fail on a
        // database where the table does not exist yet.
        new QGroupMember(0L).createTable(db);
        db.delete("qq_qGroupCache", null, null);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_qGroupCache(uin INTEGER PRIMARY KEY, face INTEGER, nickname TEXT);");
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        QGroupMember m = new QGroupMember(cursor.getLong(cursor.getColumnIndex("uin")));
        m.face = cursor.getShort(cursor.getColumnIndex("face"));
        m.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        return m;
    }

    @Override
    public long insertRow(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("uin", uin);
        cv.put("face", face);
        cv.put("nickname", nickname);
        // Because uin is the primary key, a row with the same uin is replaced rather than added.
        return db.replace("qq_qGroupCache", null, cv);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QGroupMember && ((QGroupMember) o).uin == uin;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of uin into the low ones with XOR, so equal uins give equal
        // hashes, as equals requires. Example: uin 10001 has zero high bits and hashes to 10001.
        return (int) (uin ^ (uin >>> 32));
    }
}
