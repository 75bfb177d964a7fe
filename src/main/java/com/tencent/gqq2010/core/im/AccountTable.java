package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

/**
 * One row of the qq_accounts table; an instance also serves as the row reader.
 */
class AccountTable implements TableData {

	final GlobalData globalData;

	/**
	 * Uin of QQ account.
	 */
	public long uin = 0;

	/**
	 * Is this account logged in by default.
	 */
	boolean isDefault = false;

	/**
	 * This constructor is for package internal use only.
	 * 
	 * @param globalData global data of QQ.
	 * @param uin uin of QQ
	 */
	AccountTable(GlobalData globalData, long uin) {
		this(globalData, uin, false);
	}

	/**
	 * This constructor is for package internal use only.
	 * 
	 * @param globalData global data of QQ.
	 * @param uin uin of QQ
	 * @param isDefault Is this account logged in by default.
	 */
	AccountTable(GlobalData globalData, long uin, boolean isDefault) {
		this.globalData = globalData;
		this.uin = uin;
		this.isDefault = isDefault;
	}

	@Override
	public TableData fromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		AccountTable table = new AccountTable(globalData, 0);
		// Indexes assume the createTable column order: 0 _ID, 1 uin, 2 isDefault.
		table.uin = cursor.getLong(1);
		// isDefault is written as 1 or 0 into a TEXT column. Any non-zero value reads as true.
		table.isDefault = cursor.getInt(2) != 0;
		return table;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS qq_accounts ("
				+ "_ID INTEGER PRIMARY KEY autoincrement," + "uin INTEGER," + "isDefault TEXT);");
	}

	@Override
	public long insertRow(SQLiteDatabase db) {
		// The table is created before every insert so inserting works on a fresh database; IF NOT
		// EXISTS makes repeat calls harmless.
		createTable(db);
		ContentValues values = new ContentValues();
		values.put("uin", uin);
		values.put("isDefault", isDefault ? 1 : 0);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert("qq_accounts", null, values);
	}

	@Override
	public boolean equals(Object other) {
		// Equality depends on uin only. other must be a non-null AccountTable or the cast throws.
		return uin == ((AccountTable) other).uin;
	}

	@Override
	public int hashCode() {
		return (int) (uin ^ (uin >>> 32));
	}
}
