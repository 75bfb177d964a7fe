package com.tencent.gqq2010.core.config.struct;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of configuration items of a given type, stored as a header row in qq_config. The
 * subclasses keep their items in entries and say how they are read, written and defaulted.
 */
public abstract class BaseConf implements TableData {

    /** Configuration id given by the server. */
    public short confID;
    /** Server sequence of this group; a newer sequence replaces the stored one. */
    public long sequence;
    /** Valid from / until, in ms; -1 for the built-in defaults. */
    public long stm;
    public long etm;
    public byte type;
    public List entries = new ArrayList();

    private boolean loaded;

    public BaseConf(short confID, byte type) {
        this.confID = confID;
        this.type = type;
    }

    public byte getConfigType() {
        return type;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void clear() {
        entries.clear();
    }

    public void addValue(Object value) {
        entries.add(value);
    }

    /** Fills the built-in items of this type. */
    public abstract void loadDefaults();

    /** Replaces the items with the stored ones. */
    public abstract void load();

    /** Writes the items back over their stored rows. */
    public abstract void update();

    /** Drops items that must not be shown; by default every item stays. */
    public void removeInvalid() {
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " wCID INTEGER, dwSEQ INTEGER, dwSTM INTEGER, dwETM INTEGER, StructType INTEGER,"
                + " cType INTEGER, subStructGroup INTEGER, memo BLOB)");
    }

    /**
     * Prepares the insert of this group's header row: the table exists afterwards and the old
     * header row of this type is gone, so a save replaces it.
     */
    protected void writeBase(SQLiteDatabase db) {
        createTable(db);
        db.delete("qq_config", "cType=?", new String[]{String.valueOf(type)});
    }
}
