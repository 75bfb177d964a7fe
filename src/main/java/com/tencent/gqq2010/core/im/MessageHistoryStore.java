/*
 * Reads, counts and saves rows of qq_msgHistory for the owner's own uin, spread over two databases
 * reached through SQLiteManager.getDbHelper and getExternalHelper. getMessages queries one
 * database and fills any shortfall from the other, and the count methods add both totals. Reads
 * and counts hold the shared lock object; saveRecords and getRecentMessages hold the instance
 * monitor first and then lock, the same order in both.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.utils.db.QQDbOpenHelper;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.util.List;
import java.util.Vector;

class MessageHistoryStore {

	Object lock;
	final UserData owner;
	public final int pageSize = 180;

	public MessageHistoryStore(UserData paramUserData) {
		this.owner = paramUserData;
		this.lock = new Object();
	}

	// A positive direction reads messages newer than the given time flag, a negative one older ones.
	private List queryMessages(QQDbOpenHelper paramGTimeDB, long paramLong, int paramInt1, int paramInt2, long paramLong2, int paramInt3) {
		List localList;
		// A zero time flag or zero direction drops the time bound and returns the newest messages
		// first.
		if ((paramLong2 == 0L) || (paramInt3 == 0))
			localList = SQLiteManager.queryPage(paramGTimeDB, new MsgRecord(), "qq_msgHistory", null, "selfUin=? AND uin=?", new String[] { this.owner.selfInfo.uin + "", paramLong + "" }, null, null, "timeflag desc", paramInt1, paramInt2, 0);
		else {
			String str1;
			String str2;
			// Newer messages sort ascending so the ones just after the flag come first; older ones
			// sort descending so the ones just before it come first.
			if (paramInt3 > 0) {
				str1 = ">";
				str2 = "";
			} else {
				str1 = "<";
				str2 = " desc";
			}

			String[] selectionArgs;

			selectionArgs = new String[] { this.owner.selfInfo.uin + "", paramLong + "", paramLong2 + "" };
			localList = SQLiteManager.queryPage(paramGTimeDB, new MsgRecord(), "qq_msgHistory", null, "selfUin=? AND uin=? AND timeflag" + str1 + "?", selectionArgs, null, null, "timeflag" + str2,
							paramInt1, paramInt2, 0);
		}
		return localList;
	}

	synchronized void saveRecord(long paramLong, MsgRecord paramQQMsgStore_MsgRecord) {
		// A null record or a zero peer uin is skipped rather than saved.
		if ((paramQQMsgStore_MsgRecord != null) && (paramLong != 0L))
			paramQQMsgStore_MsgRecord.save(SQLiteManager.getDefaultDatabase(), this.owner.selfInfo.uin, paramLong);
	}

	public synchronized Vector getRecentMessages(long paramLong, int paramInt) {
		synchronized (this.lock) {

			Vector localVector = new Vector(paramInt);

			long l = this.owner.selfInfo.uin;
			// The limit string bounds the query, and the loop below caps the copy at paramInt
			// again; rows come in newest-_ID-first order.
			List localList = SQLiteManager.query3(SQLiteManager.getDbHelper(),
					new MsgRecord(), "qq_msgHistory", null,
					"selfUin=? AND uin=?", new String[] { l + "", paramLong
							+ "" }, null, null, "_ID desc",
					String.valueOf(paramInt));

			for (int i = 0; (i < localList.size()) && (i < paramInt); i++)
				localVector.add((MsgRecord) localList.get(i));

			return localVector;
		}
	}

	public Vector getMessages(long paramLong1, int paramInt1, int paramInt2,
			long paramLong2, int paramInt3) {
		synchronized (this.lock) {
			Vector localVector = new Vector();
			List localList;
			int i;
			int j;
			// A non-positive direction reads the getDbHelper database first and tops up from the
			// external one; a positive direction reverses that order. For example, asking for 20
			// with 12 found first requests the remaining 8 from the other database.
			if (paramInt3 <= 0) {
				localList = queryMessages(SQLiteManager.getDbHelper(), paramLong1,
						paramInt1, paramInt2, paramLong2, paramInt3);
				i = localList.size();
				if (i < paramInt2) {
					localList.addAll(queryMessages(SQLiteManager.getExternalHelper(), paramLong1,
							paramInt1, paramInt2 - i, paramLong2, paramInt3));
				}
			} else {
				localList = queryMessages(SQLiteManager.getExternalHelper(), paramLong1,
						paramInt1, paramInt2, paramLong2, paramInt3);
				j = localList.size();
				if (j < paramInt2)
					localList.addAll(queryMessages(SQLiteManager.getDbHelper(), paramLong1,
							paramInt1, paramInt2 - j, paramLong2, paramInt3));
			}
			// Results for a positive direction arrive in ascending order and are copied in
			// reverse, so each database's rows come out newest first, as in the other branch.
			if (paramInt3 > 0) {
				for (i = localList.size() - 1; i >= 0; i--) {
					localVector.add((MsgRecord) localList.get(i));
				}
			} else {
				for (i = 0; i < localList.size(); i++) {
					localVector.add((MsgRecord) localList.get(i));
				}
			}
			return localVector;
		}
	}

	public synchronized void removeMessages(long selfUin, long uin) {
		MsgRecord.countMessages(selfUin, uin);
	}

	public synchronized void saveRecords(long paramLong, Vector paramVector) {
		// A null or empty vector does nothing.
		if ((paramVector != null) && (paramVector.size() != 0)) {

			Object[] records = new Object[paramVector.size()];

			// Copying and then emptying the caller's vector moves its records into this call; they
			// are saved from the last element to the first.
			paramVector.copyInto(records);
			paramVector.removeAllElements();
			synchronized (this.lock) {

				for (int i = records.length - 1; i > -1; i--)
					saveRecord(paramLong, (MsgRecord) records[i]);
			}

		}
	}

	public boolean hasMessages() {
		return countMessages() > 0;
	}

	public boolean hasMessagesWith(long paramLong) {
		return countMessagesWith(paramLong) > 0;
	}

	public int countMessages() {
		synchronized (this.lock) {
			// Adds this user's row counts from both databases; hasMessages and hasMessagesWith
			// test these totals for being above zero.
			int i = SQLiteManager.countRows(SQLiteManager.getDbHelper(), new MsgRecord(), "qq_msgHistory", "selfUin=?", new String[] { this.owner.selfInfo.uin +
			"" });

			i += SQLiteManager.countRows(SQLiteManager.getExternalHelper(), new MsgRecord(), "qq_msgHistory", "selfUin=?", new String[] { this.owner.selfInfo.uin +
			"" });

			return i;
		}
	}

	public int countMessagesWith(long paramLong) {
		synchronized (this.lock) {
			int i = SQLiteManager.countRows(SQLiteManager.getDbHelper(), new MsgRecord(), "qq_msgHistory", "selfUin=? AND uin=?", new String[] { this.owner.selfInfo.uin +
			"", paramLong + "" });

			i += SQLiteManager.countRows(SQLiteManager.getExternalHelper(), new MsgRecord(), "qq_msgHistory", "selfUin=? AND uin=?", new String[] { this.owner.selfInfo.uin +
			"", paramLong + "" });

			return i;
		}
	}

	public synchronized void clearMessagesWith(long uin) {
		MsgRecord.countMessages(this.owner.selfInfo.uin, uin);
	}
}
