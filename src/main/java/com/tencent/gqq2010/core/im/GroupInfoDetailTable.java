/*
 * Maps one qq_groupInfo_detail row to public fields and back. createTable makes the table if it is
 * absent, insertRow writes every field except rowId, and fromCursor reads a cursor row, including
 * the autoincrement _ID, into a new object that shares this one's owner.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

/**
 * Row model for qq_groupInfo_detail. fromCursor builds a new instance rather than filling this one.
 */
class GroupInfoDetailTable implements TableData {
	public int groupInfoId;
	public String groupName;
	public int groupUinNum;
	public int groupSeq;
	public int groupNo;
	public int rowId;

	final UserData owner;

	GroupInfoDetailTable(UserData paramUserData) {
		this.owner = paramUserData;
	}

	@Override
	public TableData fromCursor(Cursor paramCursor) {
		GroupInfoDetailTable tb = new GroupInfoDetailTable(this.owner);

		// getColumnIndex gives -1 for a column the query did not select, so the cursor must
		// include all six columns for these reads to work.
		tb.rowId = paramCursor.getInt(paramCursor.getColumnIndex("_ID"));
		tb.groupInfoId = paramCursor.getInt(paramCursor.getColumnIndex("groupinfo_id"));
		tb.groupName = paramCursor.getString(paramCursor.getColumnIndex("groupName"));
		tb.groupUinNum = paramCursor.getInt(paramCursor.getColumnIndex("groupUinNum"));
		tb.groupSeq = paramCursor.getInt(paramCursor.getColumnIndex("groupSeq"));
		tb.groupNo = paramCursor.getInt(paramCursor.getColumnIndex("groupNo"));
		return tb;
	}

	@Override
	public void createTable(SQLiteDatabase paramGTimeDB) {
		paramGTimeDB.execSQL("CREATE TABLE IF NOT EXISTS qq_groupInfo_detail (_ID " + "INTEGER PRIMARY KEY AUTOINCREMENT,groupinfo_id INTEGER,groupName TEXT,groupUinNum INTEGER,groupSeq INTEGER," + "groupNo INTEGER);");
	}

	@Override
	public long insertRow(SQLiteDatabase paramGTimeDB) {
		// Creating the table first lets an insert succeed on a database that never had it; IF NOT
		// EXISTS makes the repeated call harmless.
		createTable(paramGTimeDB);
		// rowId is left out so SQLite assigns _ID; insert returns that new row id, or -1 if the
		// insert fails.
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("groupinfo_id", Integer.valueOf(this.groupInfoId));
		localContentValues.put("groupName", this.groupName);
		localContentValues.put("groupUinNum", Integer.valueOf(this.groupUinNum));
		localContentValues.put("groupSeq", Integer.valueOf(this.groupSeq));
		localContentValues.put("groupNo", Integer.valueOf(this.groupNo));
		return paramGTimeDB.insert("qq_groupInfo_detail", null, localContentValues);
	}
}
