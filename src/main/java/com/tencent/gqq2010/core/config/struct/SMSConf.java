/*
 * Keeps a list of SmsEntry records, each holding a business ID, description, instruction template,
 * destination, help text and echo text, and moves that list between memory and SQLite.
 * loadDefaults fills four built-in entries. load replaces the list with every row of
 * qq_config_sms. insertRow writes this config's header row to qq_config and then has each entry
 * insert itself. update rewrites each entry's text columns in place. As a CommandListener,
 * onSendResult reports a send outcome in an alert, but only for the entry whose index equals
 * selectedIndex.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.config.ConfigManager;
import com.tencent.gqq2010.utils.SMSSenderListener;
import com.tencent.gqq2010.utils.coreui.Command;
import com.tencent.gqq2010.utils.coreui.CommandListener;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.ArrayList;
import java.util.List;

public class SMSConf extends BaseConf implements SMSSenderListener, CommandListener {

	public SMSConf(short confID, byte type) {
		super(confID, type);
	}

	private static final Command confirmCommand = new Command("\u786e\u5b9a",
			1, 1);

	/**
	 * Only this command is offered on the alerts raised by onSendResult; being static, one Command
	 * object is shared by all instances.
	 */
	private static final Command backCommand = new Command("\u8fd4\u56de",
			2, 1);

	/**
	 * Index of the entry whose send result gets reported; onSendResult accepts only seghead >= 0,
	 * so the initial -1 matches no result.
	 */
	private int selectedIndex = -1;
	private long lastSeq = -1;

	/**
	 * Builds an entry owned by this config but does not add it to the list; loadDefaults adds the
	 * returned entries itself.
	 */
	public SmsEntry createEntry(byte businessID, String description,
			String instruction, String dest, String helpMsg, String echoMsg) {
		SmsEntry entry = new SmsEntry(this);
		entry.businessID = businessID;
		entry.description = description;
		entry.instruction = instruction;
		entry.dest = dest;
		entry.helpMsg = helpMsg;
		entry.echoMsg = echoMsg;
		return entry;
	}

	@Override
	public TableData fromCursor(Cursor cursor) {
		// Builds a header-only copy from a qq_config row (1 confID, 2 sequence, 3 stm, 4 etm, 6
		// type). No entries are read here; load fetches those from qq_config_sms.
		SMSConf instance = new SMSConf((short) 0, (byte) 0);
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
		// Defaults count as loaded, and stm/etm of -1 mark them as having no validity window.
		setLoaded(true);
		stm = -1;
		etm = -1;

		// Clearing first lets loadDefaults run again without duplicating the four entries.
		entries.clear();

		// All four defaults share the same instruction template, with its ||QQNO|| and ||KEY||
		// placeholders, and the same destination; they differ in business ID 1 to 4 and in their
		// texts.
		entries
				.add(createEntry(
						(byte) 1,
						"\u79fb\u52a8\u5728\u7ebf",
						"83,||QQNO||,||KEY||",
						"12340000",
						"\u5f00\u901a\u8d85\u7ea7QQ\uff0c\u4e0d\u7528\u4e0a\u7f51\u4e5f\u80fd\u8ba9QQ\u5168\u5929\u81ea\u52a8\u5728\u7ebf\uff0c\u505a\u624b\u673aQQ\u4e0a\u7684VIP\u7528\u6237\u3002\u8fd8\u6709\u91d1\u8272\u6635\u79f0\u548c\u91d1\u8272\u5c0f\u624b\u673a\u5c0a\u8d35\u6807\u8bc6\uff0c\u6700\u9ad81.6\u500dQQ\u7b49\u7ea7\u52a0\u901f\u4ee5\u53ca\u597d\u53cb\u4e0a\u7ebf\u901a\u77e5\u7b49\u591a\u9879\u529f\u80fd\u7279\u6743\uff0810\u5143/\u6708\uff09\u3002\u786e\u5b9a\u5f00\u901a\u540e\uff0c\u6309\u77ed\u4fe1\u63d0\u793a\u64cd\u4f5c\u3002",
						"\u53d1\u9001\u6210\u529f"));

		entries
				.add(createEntry(
						(byte) 2,
						"\u5173\u6ce8\u8be5\u597d\u53cb",
						"83,||QQNO||,||KEY||",
						"12340000",
						"\u8d85\u7ea7QQ\u7528\u6237\u4eab\u53d7\u597d\u53cb\u4e00\u4e0a\u7ebf\u5c31\u6709\u77ed\u4fe1\u901a\u77e5\u7684\u7279\u6743\u3002\u8fd8\u80fd\u5c0a\u4eab\u91d1\u8272\u6635\u79f0\u3001\u91d1\u8272\u5c0f\u624b\u673a\u5c0a\u8d35\u8eab\u4efd\uff0c\u4e0d\u7528\u4e0a\u7f51\u4e5f\u80fd\u8ba9QQ\u5168\u592924\u5c0f\u65f6\u5728\u7ebf\uff0c\u6700\u9ad81.6\u500dQQ\u7b49\u7ea7\u52a0\u901f\u7b49\u591a\u9879\u529f\u80fd\u7279\u6743\uff0810\u5143/\u6708\uff09\u3002\u786e\u5b9a\u5f00\u901a\u540e\uff0c\u6309\u77ed\u4fe1\u63d0\u793a\u64cd\u4f5c\u3002",
						"\u53d1\u9001\u6210\u529f"));

		entries
				.add(createEntry(
						(byte) 3,
						"\u81ea\u5199\u77ed\u4fe1",
						"83,||QQNO||,||KEY||",
						"12340000",
						"\u5f00\u901a\u8d85\u7ea7QQ\u9ad8\u7ea7\u7248\uff0c\u505a\u624b\u673aQQ\u7684VIP\uff0c\u6bcf\u6708\u53ef\u514d\u8d39\u7528QQ\u7ed9\u597d\u53cb\u53d1\u81f3\u5c11100\u6761\u77ed\u4fe1\u3002\u8fd8\u80fd\u5c0a\u4eab\u5168\u5929\u6302QQ\u3001\u91d1\u8272\u6635\u79f0\u3001\u91d1\u8272\u5c0f\u624b\u673a\u5c0a\u8d35\u8eab\u4efd\u3001\u6700\u9ad81.6\u500dQQ\u7b49\u7ea7\u52a0\u901f\u7b49\u591a\u9879\u529f\u80fd\u7279\u6743\uff0815\u5143/\u6708\uff09\u3002\u786e\u5b9a\u5f00\u901a\u540e\uff0c\u6309\u77ed\u4fe1\u63d0\u793a\u64cd\u4f5c\u3002",
						"\u53d1\u9001\u6210\u529f"));

		entries
				.add(createEntry(
						(byte) 4,
						"\u5f00\u901a\u8d85\u7ea7QQ",
						"83,||QQNO||,||KEY||",
						"12340000",
						"\u5f00\u901a\u8d85\u7ea7QQ\uff0c\u5c31\u53ef\u4ee5\u514d\u8d39\u7528QQ\u7ed9\u597d\u53cb\u53d1\u77ed\u4fe1\u3002\u8fd8\u80fd\u5c0a\u4eab\u5168\u5929\u6302QQ\u3001\u91d1\u8272\u6635\u79f0\u3001\u91d1\u8272\u5c0f\u624b\u673a\u5c0a\u8d35\u8eab\u4efd\u3001\u6700\u9ad81.6\u500dQQ\u7b49\u7ea7\u52a0\u901f\u7b49\u591a\u9879\u529f\u80fd\u7279\u6743\uff0810\u5143/\u6708\uff09\u3002",
						"\u53d1\u9001\u6210\u529f"));
	}

	@Override
	public void onSendResult(int result, int seghead) {
		// seghead is treated as an entry index; values outside 0..size-1 are ignored without an
		// alert.
		if (seghead >= 0 && seghead < entries.size()) {
			int idx = selectedIndex;
			// For example, with selectedIndex 2, a result for seghead 1 is dropped and only
			// seghead 2 reaches an alert.
			if (idx != seghead)
				return;

			SmsEntry entry = (SmsEntry) entries.get(seghead);

			String name = entry.description;
			// A null description becomes the empty string so the alert title is never null.
			if (name == null) {
				name = "";
			}

			String defSuccess = entry.echoMsg;
			if (defSuccess == null) {
				defSuccess = "";
			}

			// Only result code 2 selects the first fixed message; any other code selects the
			// second. Both alerts take this object as listener and offer backCommand alone.
			if (result == 2) {
				ConfigManager.showAlert(name, "\u53d1\u9001\u6210\u529f", this,
						new Command[] { backCommand }, false);
			} else {
				ConfigManager.showAlert(name, "\u53d1\u9001\u5931\u8d25\uff01", this,
						new Command[] { backCommand }, false);
			}
		}
	}

	@Override
	public long insertRow(SQLiteDatabase db) {
		// Order: base data, then this config's qq_config row, then one row per entry. The return
		// is always 1, whatever db.insert reports.
		writeBase(db);
		ContentValues cv = new ContentValues();

		cv.put("wCID", confID);
		cv.put("dwSEQ", sequence);
		cv.put("dwSTM", stm);
		cv.put("dwETM", etm);
		cv.put("StructType", 2);
		cv.put("cType", type);
		cv.put("subStructGroup", 2);
		db.insert("qq_config", null, cv);

		for (int i = 0; i < entries.size(); i++) {
			((TableData) entries.get(i)).insertRow(db);
		}
		return 1;
	}

	@Override
	public void load() {
		SmsEntry temp = new SmsEntry(this);
		// temp serves only as the row factory; with no selection, every row of qq_config_sms is
		// returned, whatever its cType.
		List objs = SQLiteManager.query2(temp,  "qq_config_sms",
				(String[]) null, (String) null, (String[]) null,
				(String) null, (String) null, (String) null, (String) null);

		// A new list is assigned rather than clearing the old one, so any caller still holding the
		// previous list keeps its contents.
		entries = new ArrayList();
		for (int i = 0; i < objs.size(); i++) {
			entries.add(objs.get(i));
		}
	}

	@Override
	public void update() {
		for (int i = 0; i < entries.size(); i++) {
			SmsEntry entry = (SmsEntry) entries.get(i);
			ContentValues cv = new ContentValues();
			cv.put("description", entry.description);
			cv.put("instruction", entry.instruction);
			cv.put("dest", entry.dest);
			cv.put("helpMsg", entry.helpMsg);
			cv.put("echoMsg", entry.echoMsg);
			// Rows are matched on this config's type plus the entry's businessID, and neither key
			// is rewritten. An entry without a matching row is not created here.
			SQLiteManager.updateRows(entry, "qq_config_sms",
					cv, "cType=? AND businessID=?",
					new String[] { type+"",entry.businessID+""});
		}
	}

	@Override
	public void removeInvalid() {
	}
}
