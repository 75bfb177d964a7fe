/*
 * Keeps up to fifteen group entries (slots 1 to 15) in five parallel 16-element arrays: id, name
 * in values, order, flags and member count, which must always move together. Only the sequence
 * number and finished status are stored, as a qq_groupInfo_main row. addEntry, removeEntry and
 * updateOrders each re-sort through sortEntries, which uses swapEntries to move whole slots so the
 * arrays stay aligned. A free slot holds id -1, order -1 and an empty name. fromCursor restores
 * rowId, seq and finished but none of the slot arrays.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.TableData;

class GroupInfoMainTable implements TableData {
	long seq;
	public int[] orders;
	public int[] ids;
	public String[] values;
	public int[] flags;
	/** Buddies in each slot's group, counted as buddies join and leave. */
	public int[] memberCounts;

	public boolean finished;
	public int rowId;

	final UserData owner;

	public GroupInfoMainTable(UserData paramUserData) {
		this.owner = paramUserData;
		this.finished = false;
		this.orders = new int[16];
		this.ids = new int[16];
		this.values = new String[16];
		this.flags = new int[16];
		this.memberCounts = new int[16];

		// Java fills new int arrays with 0, so without reset no slot would hold -1 and addEntry
		// would find no free slot.
		reset();
	}

	private void swapEntries(int paramInt1, int paramInt2) {
		String str = this.values[paramInt1];
		int k = this.orders[paramInt1];
		int i = this.flags[paramInt1];
		int j = this.ids[paramInt1];
		int m = this.memberCounts[paramInt1];

		this.values[paramInt1] = this.values[paramInt2];
		this.orders[paramInt1] = this.orders[paramInt2];
		this.flags[paramInt1] = this.flags[paramInt2];
		this.ids[paramInt1] = this.ids[paramInt2];
		this.memberCounts[paramInt1] = this.memberCounts[paramInt2];

		this.values[paramInt2] = str;
		this.orders[paramInt2] = k;
		this.flags[paramInt2] = i;
		this.ids[paramInt2] = j;
		this.memberCounts[paramInt2] = m;
	}

	@Override
	public TableData fromCursor(Cursor c) {
		GroupInfoMainTable table = new GroupInfoMainTable(this.owner);
		table.rowId = c.getInt(c.getColumnIndex("_ID"));

		table.seq = c.getLong(c.getColumnIndex("dwSeq"));
		// Only a stored 1 counts as finished, which is how SQLite stores the Boolean true that
		// insertRow writes.
		table.finished = c.getInt(c.getColumnIndex("isGroupInfoFinished")) == 1;
		return table;
	}

	public void reset() {
		this.seq = 0L;

		for (int i = 0; i < 16; i++) {
			this.values[i] = "";
			this.flags[i] = 0;
			this.orders[i] = -1;
			this.ids[i] = -1;
			this.memberCounts[i] = 0;
		}

		this.finished = false;
	}

	/**
	 * Clears the first slot whose id matches and then re-sorts; an unknown id changes nothing.
	 * Unlike addEntry, this search also covers slot 0.
	 */
	public void removeEntry(int paramInt) {
		int i = 0;
		while (i < 16) {
			if (this.ids[i] == paramInt) {
				this.values[i] = "";
				this.flags[i] = 0;
				this.orders[i] = -1;
				this.ids[i] = -1;
				this.memberCounts[i] = 0;
				sortEntries();
				break;
			} else {
				i++;
			}
		}
	}

	/** Status of the group list from the server: 1 when it is complete. */
	public void setStatusByte(byte status) {
		this.finished = status == 1;
	}

	/**
	 * Renames only the first matching slot; an unknown id is ignored, and no re-sort is needed
	 * because the orders do not change.
	 */
	public void setValue(int paramInt, String paramString) {
		for (int i = 0; i < 16; i++) {
			if (this.ids[i] == paramInt) {
				this.values[i] = paramString;
				break;
			}
		}
	}

	// Slot 0 is never handed out; new entries take the first free slot from index 1.
	public void addEntry(int paramInt1, String paramString, int paramInt2) {
		int i = 1;
		while (i < 16) {
			// When slots 1 to 15 are all in use, the new entry is dropped without any signal.
			if (this.ids[i] == -1) {
				this.values[i] = paramString;
				this.flags[i] = 0;
				this.orders[i] = paramInt2;
				this.ids[i] = paramInt1;
				this.memberCounts[i] = 0;
				sortEntries();
				break;
			} else {
				i++;
			}
		}
	}

	@Override
	public void createTable(SQLiteDatabase paramGTimeDB) {
		paramGTimeDB.execSQL("CREATE TABLE IF NOT EXISTS qq_groupInfo_main (_ID INTEGER " + "PRIMARY KEY " + "AUTOINCREMENT,uin INTEGER,dwSeq INTEGER,isGroupInfoFinished INTEGER);");
	}

	/**
	 * paramArrayOfInt1 holds ids and paramArrayOfInt2 the new orders at the same indices, so the
	 * second array must be at least as long as the first. For example, ids {7,9} with orders {2,1}
	 * give id 9 order 1, and the sort then puts it before id 7; slots not listed keep their order.
	 */
	public void updateOrders(int[] paramArrayOfInt1, int[] paramArrayOfInt2) {
		for (int i = 0; i < 16; i++) {
			int j = 0;
			while (j < paramArrayOfInt1.length) {
				if (this.ids[i] == paramArrayOfInt1[j]) {
					this.orders[i] = paramArrayOfInt2[j];
					break;
				} else {
					j++;
				}
			}
		}
		sortEntries();
	}

	public int maxOrder() {
		int i = 0;
		// Starts at 0 and skips slot 0, so it returns 0 when no slot has a positive order; free
		// slots, at -1, never raise it.
		for (int j = 1; j < 16; j++)
			if (this.orders[j] > i)
				i = this.orders[j];
		return i;
	}

	@Override
	public long insertRow(SQLiteDatabase paramGTimeDB) {
		createTable(paramGTimeDB);
		ContentValues localContentValues = new ContentValues();
		// uin is taken from the owner rather than from a field, so every row is tied to the
		// current user.
		localContentValues.put("uin", Long.valueOf(this.owner.getSelfUin()));
		localContentValues.put("dwSeq", Long.valueOf(this.seq));
		localContentValues.put("isGroupInfoFinished", Boolean.valueOf(this.finished));
		return paramGTimeDB.insert("qq_groupInfo_main", null, localContentValues);
	}

	public String getValue(int paramInt) {
		String str = null;

		// Returns null when no slot from 1 to 15 has the id; slot 0 is not searched.
		for (int i = 1; i < 16; i++)
			if (this.ids[i] == paramInt) {
				str = this.values[i];
				break;
			}
		return str;
	}

	// Bubble-sorts the used slots (from index 1) by their order values.
	public void sortEntries() {
		int[] arrayOfInt = new int[16];
		int j = 0;
		// Collects the indices of used slots (id > 0) in ascending slot order. For example, used
		// slots 1 and 3 give arrayOfInt {1,3} and j = 2; free slots never move, so gaps stay where
		// they are.
		for (int i = 1; i < 16; i++)
			if (this.ids[i] > 0) {
				arrayOfInt[j] = i;
				j++;
			}
		int k;
		// Each pass moves the smallest remaining order to position i. With slot 1 at order 5 and
		// slot 3 at order 2, the one swap puts order 2 into slot 1. Equal orders are not swapped,
		// so ties keep their slot order.
		for (int i = 0; i < j; i++)
			for (k = j - 1; k > i; k--)
				if (this.orders[arrayOfInt[k]] < this.orders[arrayOfInt[(k - 1)]])
					swapEntries(arrayOfInt[k], arrayOfInt[(k - 1)]);
	}
}
