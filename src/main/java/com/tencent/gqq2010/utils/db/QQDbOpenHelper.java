/*
 * Opens a SQLite database either through SQLiteOpenHelper's versioned path or, when useCustomPath
 * is set, directly from a file path that it manages itself. SQLiteManager records in
 * registeredTables which table classes have been created on this helper. onCreate does nothing, so
 * tables appear lazily through that registry. An upgrade drops every table whose name starts with
 * "qq", and the tables are then recreated on next use.
 */
package com.tencent.gqq2010.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QQDbOpenHelper extends SQLiteOpenHelper
{
	/**
	 * Canonical class name mapped to itself, filled by SQLiteManager.ensureTable. It is concurrent
	 * because several threads may query through one helper.
	 */
	Map registeredTables = new ConcurrentHashMap();
	
	private SQLiteDatabase customDb;
	private String dbPath;
	public boolean useCustomPath;
	
	QQDbOpenHelper(Context paramContext, String paramString)
	{
		// Version 2. Opening a database recorded at a lower version runs onUpgrade.
		super(paramContext, paramString, null, 2);
		this.dbPath = paramString;
	}

	public void close()
	{
		if (this.useCustomPath)
		{
			if ((this.customDb != null) && (this.customDb.isOpen()))
				this.customDb.close();
			this.customDb = null;
		}
		else
		{
			super.close();
		}
	}

	protected void finalize()
	{
		try
		{
			close();
		}
		catch (Exception localException)
		{
		}
	}

	public synchronized SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase localSQLiteDatabase2;
		// With a custom path the file at dbPath is opened or created directly, so onCreate and
		// onUpgrade are never run for it. A closed handle is replaced on the next call.
		if (this.useCustomPath)
		{
			if ((this.customDb == null) || (!this.customDb.isOpen()))
				this.customDb = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
			localSQLiteDatabase2 = this.customDb;
		}
		else
		{
			SQLiteDatabase localSQLiteDatabase1 = super.getWritableDatabase();
			localSQLiteDatabase2 = localSQLiteDatabase1;
		}
		return localSQLiteDatabase2;
	}

	public void onCreate(SQLiteDatabase paramSQLiteDatabase)
	{
	}

	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
	{
	    // Lists every table in the schema and drops those named with the "qq" prefix, e.g. a table
	    // "qqmsg" is dropped while "android_metadata" is kept.
	    Cursor cursor = paramSQLiteDatabase.query("sqlite_master", new String[] { "\"name\"" }, "type=?", new String[] { "table" }, null, null, null);
	    if (cursor != null) {
	      cursor.moveToFirst();
	      do {
	        String str = cursor.getString(0);
	        if (str.startsWith("qq"))
	          paramSQLiteDatabase.execSQL("DROP TABLE " + str);
	      }
	      while (cursor.moveToNext());
	    }
	    cursor.close();
	}
}
