/*
 * Emulates the MIDP record store API on one shared SQLite database, opened lazily through UICore.
 * Each store is a table whose autoincrement _id serves as the record ID and whose DATA column
 * holds the bytes. The static openedRecord list tracks which store names are open.
 * deleteRecordStore refuses to drop a store that is open, closeRecordStore removes its name, and
 * finalize closes the database once no store is open. Instance methods read and write rows and
 * notify registered listeners after each add, set or delete. The static dbLocker guards the
 * database handle and the open list, and the per-instance rsLocker guards listeners and writes.
 */
package com.tencent.util.mockrms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qq.UICore;

import java.util.ArrayList;
import java.util.List;

/**
 * A MIDP-style record store backed by an SQLite database; each record store is a table whose rows hold the record data as a blob.
 */
public class RecordStore
{
	/**
	 * The list holds one entry per successful open, so a store opened twice appears twice, and
	 * each close removes one occurrence.
	 */
	private static List<String> openedRecord = new ArrayList<String>();
	/**
	 * The handle is created by openDatabase and set back to null by closeDatabase, so a later open
	 * creates a fresh one.
	 */
	private static SQLiteDatabase database;
	private final static Object dbLocker = new Object();

	public static final int AUTHMODE_PRIVATE = 0;

	public static final int AUTHMODE_ANY = 1;

	Object rsLock;

	private String recordStoreName;

	/**
	 * This flag makes closing idempotent, so a close followed by finalize removes only this
	 * instance's entry from openedRecord.
	 */
	private boolean closed;

	private RecordStore(String rcname)
	{
		openDatabase();
		recordStoreName = rcname;
	}

	/**
	 * The store is rejected if any open instance has this name. Because of IF EXISTS, a name with
	 * no table is dropped without error.
	 */
	public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException
	{
		openDatabase();
		synchronized (dbLocker)
		{
			for (String rc : openedRecord)
			{
				if (rc.equals(recordStoreName))
				{
					throw new RecordStoreException("deleteRecordStore error: record store is still open");
				}
			}
			database.execSQL("DROP TABLE IF EXISTS " + recordStoreName);
		}
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreNotFoundException
	{
		// A name must be 1 to 32 characters long; otherwise an IllegalArgumentException is thrown
		// before any database access.
		if (recordStoreName.length() > 32 || recordStoreName.length() == 0)
			throw new java.lang.IllegalArgumentException();
		RecordStore rs;
		// The lookup, the creation and the registration share one lock, so two callers cannot both
		// see a store as missing. Nested calls that take dbLocker again are allowed because Java
		// monitors are reentrant.
		synchronized (dbLocker)
		{
			if (!findRecordStore(recordStoreName))
			{
				if (createIfNecessary)
				{
					createTable(recordStoreName);
				}
				else
				{
					throw new RecordStoreNotFoundException("can't find record " + recordStoreName);
				}
			}
			rs = new RecordStore(recordStoreName);
			openedRecord.add(recordStoreName);
		}
		return rs;
	}

	private static void createTable(String tableName)
	{
		openDatabase();
		// _id is the record ID returned to callers, and AUTOINCREMENT keeps the IDs of deleted
		// records from being reused.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DATA BLOB);");
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writable)
			throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		throw new UnsupportedOperationException();
	}

	public static RecordStore openRecordStore(String recordStoreName, String vendorName, String suiteName) throws RecordStoreException,
			RecordStoreNotFoundException
	{
		throw new UnsupportedOperationException();
	}

	public void setMode(int authmode, boolean writable) throws RecordStoreException
	{
		throw new UnsupportedOperationException();
	}

	public void closeRecordStore()
	{
		synchronized (dbLocker)
		{
			if (!closed)
			{
				openedRecord.remove(recordStoreName);
				closed = true;
			}
		}

	}

	/**
	 * Every table in sqlite_master is returned, so SQLite's own tables, such as sqlite_sequence
	 * created by AUTOINCREMENT, can appear next to the stores.
	 */
	public static String[] listRecordStores()
	{
		openDatabase();
		synchronized (dbLocker)
		{
			String[] columns = { "name" };
			String selection = "type='table'";
			Cursor cursor = database.query("sqlite_master", columns, selection, null, null, null, null);
			int count = cursor.getCount();
			String[] tables = new String[count];
			cursor.moveToFirst();
			for (int i = 0; i < count; i++)
			{
				tables[i] = cursor.getString(0);
				cursor.moveToNext();
			}
			cursor.close();
			return tables;
		}
	}

	private static boolean findRecordStore(String recordStoreName)
	{
		openDatabase();
		synchronized (dbLocker)
		{
			Cursor cursor = null;
			String[] columns = { "name" };
			// The name is bound as a query argument, so its text is matched exactly against
			// sqlite_master.
			String selection = "type=? and name=?";
			String[] selectionArgs = { "table", recordStoreName };
			try
			{
				cursor = database.query("sqlite_master", columns, selection, selectionArgs, null, null, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		}
	}

	public String getName() throws RecordStoreNotOpenException
	{
		return recordStoreName;
	}

	public int getVersion() throws RecordStoreNotOpenException
	{
		throw new UnsupportedOperationException();
	}

	public int getNumRecords()
	{
		return (int) DatabaseUtils.queryNumEntries(database, recordStoreName);
	}

	public int getSize() throws RecordStoreNotOpenException
	{
		throw new UnsupportedOperationException();
	}

	public int getSizeAvailable()
	{
		// The database size limit is a long in bytes; clamping it keeps the cast from overflowing,
		// so a 4 GiB limit reports 2147483647.
		return (int) Math.min(database.getMaximumSize(), Integer.MAX_VALUE);
	}

	public long getLastModified() throws RecordStoreNotOpenException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * callback listeners for record events .
	 */
	List<RecordListener> listeners = new ArrayList<RecordListener>();
	private final Object rsLocker = new Object();

	public void addRecordListener(RecordListener listener)
	{
		synchronized (rsLocker)
		{
			// Adding a listener that is already registered does nothing, so each listener gets one
			// callback per event.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeRecordListener(RecordListener listener)
	{
		synchronized (rsLocker)
		{
			listeners.remove(listener);
		}
	}

	private void notifyRecordChangedListeners(int recordID)
	{
		List<RecordListener> snapshot;
		synchronized (rsLocker)
		{
			// Callbacks run on a copy taken under the lock, so a listener may add or remove
			// listeners without breaking the loop, and no lock is held while it runs.
			snapshot = new ArrayList<RecordListener>(listeners);
		}
		for (RecordListener l : snapshot)
		{
			l.recordChanged(this, recordID);
		}
	}

	private void notifyRecordAddedListeners(int recordID)
	{
		List<RecordListener> snapshot;
		synchronized (rsLocker)
		{
			snapshot = new ArrayList<RecordListener>(listeners);
		}
		for (RecordListener l : snapshot)
		{
			l.recordAdded(this, recordID);
		}
	}

	private void notifyRecordDeletedListeners(int recordID)
	{
		List<RecordListener> snapshot;
		synchronized (rsLocker)
		{
			snapshot = new ArrayList<RecordListener>(listeners);
		}
		for (RecordListener l : snapshot)
		{
			l.recordDeleted(this, recordID);
		}
	}

	public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException
	{
		throw new UnsupportedOperationException();
	}

	public int addRecord(byte[] data, int offset, int numBytes)
	{
		// Only numBytes bytes starting at offset are stored; for example, offset 2 and numBytes 3
		// store data[2..4].
		byte[] ba = new byte[numBytes];
		System.arraycopy(data, offset, ba, 0, numBytes);
		ContentValues content = new ContentValues();
		content.put("DATA", ba);
		long recordID;
		synchronized (rsLocker)
		{
			// insert returns the new row id, which becomes the record ID; the first record in a
			// new table gets 1. On failure it returns -1, which is also passed to listeners.
			recordID = database.insert(recordStoreName, "_id", content);
		}
		notifyRecordAddedListeners((int) recordID);
		return (int) recordID;
	}

	public void deleteRecord(int recordId) throws InvalidRecordIDException
	{
		synchronized (rsLocker)
		{
			// Listeners are notified even when no row had this id.
			database.execSQL("DELETE FROM " + recordStoreName + " WHERE _id = " + recordId);
		}
		notifyRecordDeletedListeners(recordId);

	}

	public int getRecordSize(int recordId) throws InvalidRecordIDException
	{
		byte[] ba;
		// The size is found by loading the whole record.
		ba = getRecord(recordId);
		return ba.length;
	}

	public int getRecord(int recordId, byte[] buffer, int offset) throws InvalidRecordIDException
	{
		byte[] ba;
		ba = getRecord(recordId);
		// The record must fit in the buffer after offset. For example, a 10-byte record with a
		// 16-byte buffer at offset 8 leaves only 8 bytes, so it throws.
		if (ba.length > buffer.length - offset)
			throw new java.lang.ArrayIndexOutOfBoundsException("the record is larger than the buffer supplied");
		System.arraycopy(ba, 0, buffer, offset, ba.length);
		return ba.length;
	}

	public byte[] getRecord(int recordId) throws InvalidRecordIDException
	{
		byte[] ba;
		String[] columns =
		{ "DATA" };
		String selection = "_id=?";
		String[] selectionArgs =
		{ String.valueOf(recordId) };
		Cursor cursor = database.query(recordStoreName, columns, selection, selectionArgs, null, null, null);
		int count = cursor.getCount();
		// An id with no row raises InvalidRecordIDException, and the cursor is closed first.
		if (count <= 0)
		{
			cursor.close();
			throw new InvalidRecordIDException("getRecord " + recordId + " from " + recordStoreName + ", invalid id");
		}
		cursor.moveToFirst();
		ba = cursor.getBlob(0);
		cursor.close();

		return ba;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws InvalidRecordIDException
	{
		byte[] ba = new byte[numBytes];
		System.arraycopy(newData, offset, ba, 0, numBytes);
		ContentValues content = new ContentValues();
		content.put("DATA", ba);

		synchronized (rsLocker)
		{
			// The listeners are notified after the update whether or not a row matched.
			database.update(recordStoreName, content, "_id=" + recordId, null);
		}
		notifyRecordChangedListeners(recordId);
	}

	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
			throws RecordStoreNotOpenException
	{
		return null;
	}

	boolean isOpen()
	{
		return false;
	}

	int[] getRecordIDs()
	{
		return null;
	}

	@Override
	protected void finalize()
	{
		// Closing first drops this instance from openedRecord, so the check below can see an empty
		// list once the last store is released.
		closeRecordStore();
		synchronized (dbLocker)
		{
			if (openedRecord.size() == 0)
			{
				closeDatabase();
			}
		}
	}

	private static void openDatabase()
	{
		synchronized (dbLocker)
		{
			if (database == null)
				database = UICore.getInstance().openOrCreateDatabase("QQ", 2, null);
		}
	}

	private static void closeDatabase()
	{
		synchronized (dbLocker)
		{
			if (database != null)
			{
				database.close();
				database = null;
			}
		}
	}
}
