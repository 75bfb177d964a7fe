/*
 * Static access point for the app's SQLite storage, built around three lazily created
 * QQDbOpenHelper instances. The default helper opens "QQ_database" by name, the external helper
 * opens a file under external storage directly, and the temp helper passes a null name, which
 * SQLiteOpenHelper treats as an in-memory database. A context must be set through setContext or
 * setAppContext before any helper getter runs, otherwise the getter throws. Every row operation
 * first calls ensureTable, so a TableData's createTable runs before its first use on each helper.
 * closeAll wakes waiters, closes and discards all three helpers, and closes the search database,
 * so the next access rebuilds them.
 */
package com.tencent.gqq2010.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.gqq2010.utils.SearchDBTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SQLiteManager
{
  /**
   * Computed once when the class loads, from the external storage root at that moment.
   */
  private static String dataDir = Environment.getExternalStorageDirectory().getPath() + "/Tencent/QQ/data";
  private static String dbFilePath = dataDir + "/QQ_database";
  private static boolean closed = false;
  /**
   * Each helper is null until its getter first runs and is reset to null by closeAll.
   */
  private static QQDbOpenHelper externalHelper;
  private static QQDbOpenHelper dbHelper;
  private static QQDbOpenHelper tempHelper;
  /**
   * closed and waiters are set and notified by notifyWaiters when closeAll runs.
   */
  private static Vector waiters;
  private static Context appContext;

  public static QQDbOpenHelper getDbHelper()
  {
    if (dbHelper == null)
    {
      if (appContext == null)
        throw new RuntimeException("context not set");
      dbHelper = new QQDbOpenHelper(appContext, "QQ_database");
    }
    return dbHelper;
  }
  /**
   * Calls td.createTable only the first time this helper sees a TableData class, keyed by canonical class
   * name. Returns false when no writable database can be opened.
   */
  private static boolean ensureTable(QQDbOpenHelper dbHelper, TableData td){
    SQLiteDatabase localObject = getWritableDb(dbHelper);
    if (localObject == null)
      return false;
    String tableName = td.getClass().getCanonicalName();
    // The registry lives on the helper, so a helper created after closeAll runs createTable again
    // for tables that already exist in the file.
    if (!dbHelper.registeredTables.containsKey(tableName))
    {
    	td.createTable(localObject);
    	dbHelper.registeredTables.put(tableName.toString(), tableName);
    }
    return true;
  }
	public static int updateRows(QQDbOpenHelper dbHelper, TableData td, String tableName,
			ContentValues cv, String whereClause, String[] whereArgs)
    {
    // Returns 0 when the helper is null or no writable database can be opened.
    int i = 0;
    if ((dbHelper != null) && (ensureTable(dbHelper, td)))
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDb(dbHelper);
      i = localSQLiteDatabase.update(tableName, cv, whereClause, whereArgs);
    }
    return i;
  }

  /**
   * Uses the default helper and passes every argument unchanged to query3.
   */
  public static List query2(TableData paramTableData, String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    return query3(getDbHelper(), paramTableData, paramString1, paramArrayOfString1, paramString2, paramArrayOfString2, paramString3, paramString4, paramString5, paramString6);
  }

  public static int countRows(QQDbOpenHelper paramQQDbOpenHelper, TableData paramTableData, String paramString1, String paramString2, String[] paramArrayOfString)
  {
    int i = 0;
    if ((paramQQDbOpenHelper != null) && (ensureTable(paramQQDbOpenHelper, paramTableData)))
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDb(paramQQDbOpenHelper);
      // Table name and condition are concatenated into the SQL and only the arguments are bound to
      // "?" placeholders. WHERE is always written, so paramString2 must be a non-empty condition.
      Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT count(*) FROM " + paramString1 + " WHERE " + paramString2, paramArrayOfString);
      if (localCursor.getCount() > 0)
      {
        localCursor.moveToFirst();
        i = localCursor.getInt(0);
      }
      localCursor.close();
    }
    return i;
  }

  public static int deleteRows(TableData paramTableData, String paramString1, String paramString2, String[] paramArrayOfString)
  {
    return deleteRows(getDbHelper(), paramTableData, paramString1, paramString2, paramArrayOfString);
  }

  public static long insert(TableData paramTableData)
  {
    // Stays -1 when the table cannot be ensured. Otherwise it is the TableData's own insertRow
    // result on the default database.
    long l = -1L;
    if (ensureTable(getDbHelper(), paramTableData))
      l = paramTableData.insertRow(getDefaultDatabase());
    return l;
  }

  public static Context getContext()
  {
    return appContext;
  }

  /**
   * Turns any failure to open into null, so callers report 0, -1 or an empty list instead of
   * throwing.
   */
  private static SQLiteDatabase getWritableDb(QQDbOpenHelper paramQQDbOpenHelper)
  {
    SQLiteDatabase localSQLiteDatabase;
    try
    {
      SQLiteDatabase localObject = paramQQDbOpenHelper.getWritableDatabase();
      localSQLiteDatabase = localObject;
    }
    catch (SQLiteException localSQLiteException)
    {
      localSQLiteDatabase = null;
    }
    catch (Exception localException)
    {
      localSQLiteDatabase = null;
    }
    return localSQLiteDatabase;
  }

  public static TableData queryFirst(TableData paramTableData, String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2)
  {
    // Passes a null limit, so every matching row is loaded before the first is taken.
    return queryFirst(getDbHelper(), paramTableData, paramString1, paramArrayOfString1, paramString2, paramArrayOfString2, null, null, null, null);
  }

  public static List queryPage(QQDbOpenHelper dbHelper, TableData td, String tableName, String[] columns,
		  String selction, String[] selctionArgs, String tableGroup, String having, String order, int pageIndex, int pageSize, int currentCount){
	    // Builds an SQLite "offset,count" limit. pageIndex 3, pageSize 20, currentCount 5 gives
	    // (3-1)*20+5 = 45 and "45,20". pageIndex 1 with currentCount 0 gives just "20". When
	    // pageSize is 0 or less the limit stays empty and no page limit is applied.
	    String limit = "";
	    if (pageSize > 0)
	    {
	      if ((pageIndex <= 1) && (currentCount <= 0))
	      {
	        limit = limit + pageSize;
	      }
	      else
	      {
	        int pageFirstIndex = (pageIndex - 1) * pageSize;
	        limit = limit + (pageFirstIndex+currentCount) + "," + pageSize;
	      }
	    }
	    return query3(dbHelper, td, tableName, columns, selction, selctionArgs, tableGroup, having, order, limit);
  }

  /**
   * Builds one TableData per row through td.fromCursor, in cursor order. When the helper is null
   * or the database cannot be opened it returns an empty list, never null.
   */
  public static List query3(QQDbOpenHelper dbHelper, TableData td, String tableName, String[] columns, String selction,
		  			String[] selctionArgs, String tableGroup, String having, String order, String limit)
  {
    ArrayList localObject = new ArrayList();
    if ((dbHelper != null) && (ensureTable(dbHelper, td)))
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDb(dbHelper);
      Cursor localCursor = localSQLiteDatabase.query(tableName, columns, selction, selctionArgs, tableGroup, having, order, limit);
      // The count check keeps fromCursor from being called on an empty cursor.
      if (localCursor.getCount() > 0)
      {
        localCursor.moveToFirst();
        do
          localObject.add(td.fromCursor(localCursor));
        while (localCursor.moveToNext());
      }
      localCursor.close();
    }
    return localObject;
  }

  /**
   * A null context is ignored. A non-null one replaces the stored context and closes all helpers,
   * so the next getter reopens them with it.
   */
  public static void setContext(Context paramContext)
  {
	QLog.c("DDD", "**********setContext**********");
    if (paramContext != null)
    {
    	appContext = paramContext;
    	closeAll();
    }
  }

  public static int deleteRows(QQDbOpenHelper dbHelper, TableData td, String tableName, String whereClause, String[] whereArgs)
  {
    // Starts at -1, unlike updateRows, so a failure here can be told apart from a delete that
    // matched 0 rows.
    int i = -1;
    if ((dbHelper != null) && (ensureTable(dbHelper, td)))
    {
      SQLiteDatabase localSQLiteDatabase = getWritableDb(dbHelper);
      i = localSQLiteDatabase.delete(tableName, whereClause, whereArgs);
    }
    return i;
  }

  public static int updateRows(TableData td, String tableName, ContentValues cv, String whereClause, String[] whereArgs)
  {
    return updateRows(getDbHelper(), td, tableName, cv, whereClause, whereArgs);
  }

  /**
   * Unlike getWritableDb, this lets exceptions from opening the database reach the caller.
   */
  public static SQLiteDatabase getDefaultDatabase()
  {
    return getDbHelper().getWritableDatabase();
  }

  /**
   * Returns the first row of query3's result, or null when nothing matches or the database is
   * unavailable.
   */
  public static TableData queryFirst(QQDbOpenHelper dbHelper, TableData td, String tableName, String[] columns, String selction, String[] selctionArgs, String tableGroup, String having, String order, String limit)
  {
    TableData localObject;
    List localList = query3(dbHelper, td, tableName, columns, selction, selctionArgs, tableGroup, having, order, limit);
    if ((localList != null) && (localList.size() > 0))
      localObject = (TableData)localList.get(0);
    else
    	localObject = null;
    return localObject;
  }

  public static QQDbOpenHelper getExternalHelper()
  {
    if (externalHelper == null)
    {
      if (appContext == null)
        throw new RuntimeException("context not set");
      // The full external file path is used as the name, and useCustomPath makes the helper open
      // that file directly.
      externalHelper = new QQDbOpenHelper(appContext, dbFilePath);
      externalHelper.useCustomPath = true;
    }
    return externalHelper;
  }

  /**
   * Waiters are woken first, then each helper is closed and nulled, so any later getter creates a
   * fresh helper with an empty table registry.
   */
  public static void closeAll()
  {
    notifyWaiters();
    if (dbHelper != null)
    {
      dbHelper.close();
      dbHelper = null;
    }
    if (tempHelper != null)
    {
      tempHelper.close();
      tempHelper = null;
    }
    if (externalHelper != null)
    {
      externalHelper.close();
      externalHelper = null;
    }
    SearchDBTools.closeDatabase();
  }

  private static void notifyWaiters()
  {
    closed = true;
    if (waiters != null)
      synchronized (waiters)
      {
        waiters.notifyAll();
      }
  }

  /**
   * Unlike setContext, this only stores the context and leaves existing helpers open.
   */
  public static void setAppContext(Context paramApplicationContext)
  {
    appContext = paramApplicationContext;
  }

  public static SQLiteDatabase getTempDatabase()
  {
    return getTempHelper().getWritableDatabase();
  }

  public static QQDbOpenHelper getTempHelper()
  {
    if (tempHelper == null)
    {
      if (appContext == null)
        throw new RuntimeException("context not set");
      // A null name makes SQLiteOpenHelper use an in-memory database, whose contents are lost when
      // closeAll closes it.
      tempHelper = new QQDbOpenHelper(appContext, null);
    }
    return tempHelper;
  }
}
