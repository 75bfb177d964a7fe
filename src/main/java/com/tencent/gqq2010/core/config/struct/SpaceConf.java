/*
 * Keeps a list of SpaceEntry link records, each holding an id, uin, description, link type, image
 * address or data and an adStr, for a PicAndAdConf with ads turned off. loadDefaults supplies six
 * link entries, and only for type 10. getUin and getParsedId read single entries by index and fall
 * back to fixed values when the index is out of range. Persistence works like the sibling configs:
 * a header row with StructType 3 in qq_config, entries in qq_config_space, and updates keyed on
 * cType and entry id. removeInvalid drops entries with a uin below 9900.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

public class SpaceConf extends PicAndAdConf {
	public SpaceConf(short confID, byte type) {
		super(confID, type);

		// Every SpaceConf starts with adEnabled false, whatever the PicAndAdConf constructor set.
		adEnabled = false;
	}

	/**
	 * linkType is stored in entry.type, which getParsedId later checks against 2.
	 */
	public SpaceEntry createEntry(long id, long uin, String desc, byte linkType,
			String imgAddress, byte[] imgData, String adStr) {
		SpaceEntry entry = new SpaceEntry(this);
		entry.id = id;
		entry.description = desc;
		entry.imageAddress = imgAddress;
		entry.imageData = imgData;
		entry.adStr = adStr;
		entry.uin = uin;
		entry.type = linkType;

		return entry;
	}

	@Override
	public TableData fromCursor(Cursor cursor) {
		// Reads the same qq_config header columns as the other configs; entries come from load
		// instead.
		SpaceConf instance = new SpaceConf((short) 0, (byte) 0);
		instance.confID = (short) cursor.getShort(1);
		instance.sequence = cursor.getLong(2);
		instance.stm = cursor.getLong(3);
		instance.etm = cursor.getLong(4);
		instance.type = (byte) cursor.getShort(6);

		instance.sequence = cursor.getLong(2);

		return instance;
	}

	@Override
	public void loadDefaults() {
		setLoaded(true);
		stm = -1;
		etm = -1;

		entries.clear();
		// Only type 10 has defaults; any other type is left with an empty list.
		switch (type) {
		case 10:
			// The six defaults use ids -1 to -6 and uins 9901 to 9906, so all of them pass
			// removeInvalid. Each has link type 2 and a numeric imageAddress, e.g. "-4", which
			// getParsedId turns into -4.
			entries
					.add(createEntry(
							-1L,
							9901L,
							"\u624b\u673aQQ\u4e0b\u8f7d\u9891\u9053",
							(byte) 2,
							"-4",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://redirect.portal.example:8080/forward.jsp?g_q=3%26bid=42&RESPCONTENTS="));

			entries
					.add(createEntry(
							-2L,
							9904L,
							"\u6211\u7684\u8d85\u7ea7QQ",
							(byte) 2,
							"-6",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://redirect.portal.example:8080/forward.jsp?g_f=750%26g_q=3%26bid=102%26B_UID=||QQNO||"));

			entries
					.add(createEntry(
							-3L,
							9902L,
							"\u6211\u7684QQ\u7a7a\u95f4",
							(byte) 2,
							"-3",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=LOCAL&RESPDEST=6&RESPCONTENTS=http://redirect.portal.example:8080/forward.jsp?g_q=3%26bid=44%26autoReg=true%26B_UID=||QQNO||"));

			entries
					.add(createEntry(
							-4L,
							9903L,
							"\u6211\u7684\u90ae\u7bb1",
							(byte) 2,
							"-5",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://redirect.portal.example:8080/forward.jsp?g_q=3%26bid=41%26B_UID=||QQNO||"));

			entries
					.add(createEntry(
							-5L,
							9905L,
							"\u6211\u7684\u8ba2\u9605",
							(byte) 2,
							"-7",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://redirect.portal.example:8080/forward.jsp?bid=105%26g_q=3"));

			entries
					.add(createEntry(
							-6L,
							9906L,
							"\u8ff7\u4f60\u65b0\u95fb\u9996\u9875",
							(byte) 2,
							"-8",
							null,
							"SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://redirect.portal.example:8080/forward.jsp?bid=6%26g_q=3"));
			break;
		default:
			break;
		}
	}

	/**
	 * An out-of-range index yields 0 rather than an exception.
	 */
	public long getUin(int idx) {
		if ((idx < 0) || (idx >= entries.size())) {
			return 0;
		}
		SpaceEntry entry = (SpaceEntry) entries.get(idx);
		return entry.uin;
	}

	@Override
	public long insertRow(SQLiteDatabase db) {
		writeBase(db);
		ContentValues cv = new ContentValues();

		cv.put("wCID", confID);
		cv.put("dwSEQ", sequence);
		cv.put("dwSTM", stm);
		cv.put("dwETM", etm);
		cv.put("StructType", 3);
		cv.put("cType", type);
		cv.put("subStructGroup", 3);
		db.insert("qq_config", null, cv);

		for (int i = 0; i < entries.size(); i++) {
			((TableData) entries.get(i)).insertRow(db);
		}
		return 1;
	}

	/**
	 * Parses imageAddress as a short only for type-2 entries. A non-numeric or out-of-range string
	 * such as "abc" or "40000", another type, or a bad index all return -1, which is
	 * indistinguishable from an imageAddress of "-1".
	 */
	public short getParsedId(int idx) {
		if ((idx < 0) || (idx >= entries.size())) {
			return -1;
		}

		SpaceEntry entry = (SpaceEntry) entries.get(idx);
		if (entry.type == 2) {
			try {
				return Short.parseShort(entry.imageAddress);
			} catch (Exception ignored) {
				// not a numeric id, fall back to -1
			}
		}
		return -1;
	}

	@Override
	public void load() {
		SpaceEntry temp = new SpaceEntry(this);
		// Fetches every row of qq_config_space, with no cType filter, and uses temp as the row
		// factory.
		List objs = SQLiteManager.query2(temp, 
				"qq_config_space", (String[]) null, (String) null,
				(String[]) null, (String) null, (String) null, (String) null,
				(String) null);

		entries = new ArrayList();
		for (int i = 0; i < objs.size(); i++) {
			entries.add(objs.get(i));
		}
	}

	@Override
	public void update() {
		for (int i = 0; i < entries.size(); i++) {
			SpaceEntry entry = (SpaceEntry) entries.get(i);
			ContentValues cv = new ContentValues();
			cv.put("description", entry.description);
			cv.put("imageAddress", entry.imageAddress);
			cv.put("adStr", entry.adStr);
			cv.put("imageData", entry.imageData);
			cv.put("dwUin", Long.valueOf(entry.uin));
			// Rows are matched on this config's type and entry.id; uin is written as a Long, and
			// the keys themselves are left unchanged.
			SQLiteManager.updateRows(entry, "qq_config_space",
					cv, "cType=? AND cID=?",
					new String[] { type+"", entry.id+""});
		}
	}

	@Override
	public void removeInvalid() {
		// keep only entries whose uin is 9900 or above
		for (int i = this.entries.size() - 1; i >= 0; i--) {
			// Walking from the end means remove(i) only shifts entries already checked; e.g. uins
			// [9901, 100, 50] lose index 2, then index 1, leaving [9901].
			SpaceEntry entry = (SpaceEntry) this.entries.get(i);
			if (entry.uin < 9900L)
				this.entries.remove(i);
		}
	}
}
