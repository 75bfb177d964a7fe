/*
 * Maps one link of a SpaceConf to a row of qq_config_space and back. fromCursor turns the cursor's
 * current row into a new entry that shares this entry's owner, reading each column by name.
 * insertRow creates the table when needed, deletes the row with the same owner type and cID, then
 * inserts, so saving an entry again leaves one row. The owner's type becomes the row's cType, or
 * "0" when there is no owner.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

/**
 * One link of a SpaceConf, stored in qq_config_space.
 */
public class SpaceEntry implements TableData {

    final SpaceConf owner;

    public long id;
    public long uin;
    public String description;
    /** Link type; 2 means imageAddress holds a built-in picture id. */
    public byte type;
    public String imageAddress;
    public byte[] imageData;
    public String adStr;

    public SpaceEntry(SpaceConf owner) {
        this.owner = owner;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Column names differ from the fields: cID holds id, dwUin holds uin, linkType holds type.
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_config_space (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cType INTEGER, cID INTEGER, dwUin INTEGER, description TEXT, linkType INTEGER,"
                + " imageAddress TEXT, imageData BLOB, adStr TEXT)");
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        // cType is not read back; the new entry takes this entry's owner instead.
        SpaceEntry e = new SpaceEntry(owner);
        e.id = cursor.getLong(cursor.getColumnIndex("cID"));
        e.uin = cursor.getLong(cursor.getColumnIndex("dwUin"));
        e.description = cursor.getString(cursor.getColumnIndex("description"));
        e.type = (byte) cursor.getInt(cursor.getColumnIndex("linkType"));
        e.imageAddress = cursor.getString(cursor.getColumnIndex("imageAddress"));
        e.imageData = cursor.getBlob(cursor.getColumnIndex("imageData"));
        e.adStr = cursor.getString(cursor.getColumnIndex("adStr"));
        return e;
    }

    /** Replaces the stored row with the same type and id. */
    @Override
    public long insertRow(SQLiteDatabase db) {
        createTable(db);
        String cType = owner == null ? "0" : String.valueOf(owner.type);
        // The delete turns the insert into a replace keyed by type and id. Because _id
        // autoincrements, saving without it would add a duplicate row each time. Example: an entry
        // with owner type 3 and id 7, saved twice, leaves one row.
        db.delete("qq_config_space", "cType=? AND cID=?", new String[]{cType, String.valueOf(id)});
        ContentValues cv = new ContentValues();
        cv.put("cType", cType);
        cv.put("cID", id);
        cv.put("dwUin", uin);
        cv.put("description", description);
        cv.put("linkType", type);
        cv.put("imageAddress", imageAddress);
        cv.put("imageData", imageData);
        cv.put("adStr", adStr);
        return db.insert("qq_config_space", null, cv);
    }
}
