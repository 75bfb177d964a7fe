package com.tencent.gqq2010.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row type that SQLiteManager stores: it creates its table, reads a row into a new object and
 * inserts itself.
 */
public interface TableData {
	/** Creates the table if it does not exist yet. */
	void createTable(SQLiteDatabase db);

	/** A new object holding the cursor's current row. */
	TableData fromCursor(Cursor cursor);

	/** Inserts this row; the row id, or -1 on failure. */
	long insertRow(SQLiteDatabase db);
}
