package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

/**
 * One SMS service of an SMSConf, stored in qq_config_sms.
 */
public class SmsEntry implements TableData {

    final SMSConf owner;

    public byte businessID;
    public String description;
    /** Text of the SMS, with ||QQNO|| and ||KEY|| to be filled in. */
    public String instruction;
    /** Number the SMS goes to. */
    public String dest;
    public String helpMsg;
    /** Text shown when the SMS was sent. */
    public String echoMsg;

    public SmsEntry(SMSConf owner) {
        this.owner = owner;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS qq_config_sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " cType INTEGER, businessID INTEGER, description TEXT, instruction TEXT, dest TEXT,"
                + " helpMsg TEXT, echoMsg TEXT)");
    }

    @Override
    public TableData fromCursor(Cursor cursor) {
        SmsEntry e = new SmsEntry(owner);
        e.businessID = (byte) cursor.getInt(cursor.getColumnIndex("businessID"));
        e.description = cursor.getString(cursor.getColumnIndex("description"));
        e.instruction = cursor.getString(cursor.getColumnIndex("instruction"));
        e.dest = cursor.getString(cursor.getColumnIndex("dest"));
        e.helpMsg = cursor.getString(cursor.getColumnIndex("helpMsg"));
        e.echoMsg = cursor.getString(cursor.getColumnIndex("echoMsg"));
        return e;
    }

    /** Replaces the stored row with the same type and business id. */
    @Override
    public long insertRow(SQLiteDatabase db) {
        createTable(db);
        String cType = owner == null ? "0" : String.valueOf(owner.type);
        db.delete("qq_config_sms", "cType=? AND businessID=?",
                new String[]{cType, String.valueOf(businessID)});
        ContentValues cv = new ContentValues();
        cv.put("cType", cType);
        cv.put("businessID", businessID);
        cv.put("description", description);
        cv.put("instruction", instruction);
        cv.put("dest", dest);
        cv.put("helpMsg", helpMsg);
        cv.put("echoMsg", echoMsg);
        return db.insert("qq_config_sms", null, cv);
    }
}
