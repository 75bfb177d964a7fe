/*
 * Keeps a plain list of strings, either socket addresses or display texts depending on type, and
 * stores the whole list as one encoded memo column of its qq_config row instead of in a child
 * table. loadDefaults picks the default list by type. For type 0, it uses the current network and
 * the package key to choose. load and update do nothing when isSpecialPackage is true, so those
 * packages keep whatever list is in memory. getItem reads by index with an empty-string fallback,
 * and removeItem changes only the address types 0 and 13.
 */
package com.tencent.gqq2010.core.config.struct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;

import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.Tools;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;
import com.tencent.qq.UICore;

import java.util.ArrayList;

public class TextConf extends BaseConf {

	public TextConf(short confID, byte type) {
		super(confID, type);
	}

	@Override
	public TableData fromCursor(Cursor cursor) {
		TextConf instance = new TextConf((short) 0, (byte) 0);
		instance.confID = (short) cursor.getShort(1);
		instance.sequence = cursor.getLong(2);
		instance.stm = cursor.getLong(3);
		instance.etm = cursor.getLong(4);
		instance.type = (byte) cursor.getShort(6);

		instance.sequence = cursor.getLong(2);

		// Column 8 holds the memo blob written by insertRow(); the decoded strings become the entries
		// in their stored order.
		byte memos[] = cursor.getBlob(8);
		// When decoding yields null, the loop guard leaves the list empty instead of failing.
		String[] temp = Tools.decodeStrings(memos);
		instance.entries = new ArrayList();
		for (int i = 0; temp != null && i < temp.length; i++) {
			instance.entries.add(temp[i]);
		}

		return instance;
	}

	/**
	 * An out-of-range index returns "" rather than throwing, so callers can probe past the end.
	 */
	public String getItem(int idx) {
		if ((idx < 0) || (idx >= this.entries.size())) {
			return "";
		}
		return (String) this.entries.get(idx);
	}

	@Override
	public void loadDefaults() {
		setLoaded(true);
		this.stm = -1;
		this.etm = -1;

		this.entries.clear();
		switch (this.type) {
		case 0:
			// The checks run in order: Wi-Fi first, then special package, then the general list. A
			// special package on Wi-Fi therefore gets the two Wi-Fi addresses.
			NetworkInfo info = UICore.getInstance().getNetworkInfo();
			// network type 1 is Wi-Fi
			if ((info != null) && (info.getType() == 1)) {
				this.entries.add("socket://203.0.113.1:8080");
				this.entries.add("socket://203.0.113.2:8080");
			} else if (isSpecialPackage()) {
				this.entries.add("socket://203.0.113.3:14000");
				this.entries.add("socket://203.0.113.4:14000");
				this.entries.add("socket://203.0.113.5:14000");
				this.entries.add("socket://203.0.113.6:14000");
				this.entries.add("socket://203.0.113.7:14000");
			} else {
				this.entries.add("socket://203.0.113.8:14000");
				this.entries.add("socket://203.0.113.9:14000");
				this.entries.add("socket://203.0.113.10:14000");
				this.entries.add("socket://203.0.113.11:14000");
				this.entries.add("socket://203.0.113.12:14000");
			}
			break;
		case 1:
			this.entries.add("socket://203.0.113.13:14000");

			break;
		case 4:
			this.entries
					.add("QQ\u4f7f\u7528\u63d0\u793a\uff1a\u624b\u673a\u4e5f\u80fd\u6210\u4e3a\u5bf9\u8bb2\u673a\uff01\u514d\u8d39\u53d1\u9001\u8bed\u97f3\u6d88\u606f\uff01");
			this.entries
					.add("QQ\u4f7f\u7528\u63d0\u793a\uff1a\u624b\u673a\u4e5f\u80fd\u6302Q\uff0c\u4e00\u8fb9\u4e0a\u624b\u673a\u95e8\u6237\u7f51\uff0c\u4e00\u8fb9\u804aQQ\uff01");
			this.entries
					.add("QQ\u4f7f\u7528\u63d0\u793a\uff1a\u5206\u4eab\u60a8\u624b\u673a\u91cc\u7684\u7167\u7247\u3001\u6587\u4ef6\uff0c\u8bd5\u8bd5\u6587\u4ef6\u4f20\u8f93\u529f\u80fd\uff01");
			break;
		case 5:
			this.entries
					.add("\u5c0a\u8d35\u7684\u8d85\u7ea7QQ\u7528\u6237\uff1a\u60a8\u4e0a\u5347QQ\u7b49\u7ea7\u53ef\u4ee5\u6bd4\u522b\u4eba\u5feb\u54e6\u3002");
			this.entries
					.add("\u5c0a\u8d35\u7684\u8d85\u7ea7QQ\u7528\u6237\uff1a\u79fb\u52a8\u5728\u7ebf\u529f\u80fd\u8ba9\u60a8\u5168\u592924\u5c0f\u65f6\u5728\u7ebf\u3002");
			this.entries
					.add("\u5c0a\u8d35\u7684\u8d85\u7ea7QQ\u7528\u6237\uff1a\u8bbe\u7f6e\u5173\u6ce8\u597d\u53cb\uff0c\u4e00\u4e0a\u7ebf\u5c31\u6709\u77ed\u4fe1\u901a\u77e5\u60a8\u54e6\u3002");
			this.entries
					.add("\u5c0a\u8d35\u7684\u8d85\u7ea7QQ\u7528\u6237\uff1a\u60a8\u53ef\u4ee5\u7528\u77ed\u4fe1\u67e5\u627e\u5728\u7ebf\u597d\u53cb\u804a\u5929\u3002");
			this.entries
					.add("QQ\u4f7f\u7528\u63d0\u793a\uff1a\u624b\u673a\u4e5f\u80fd\u6302Q\uff0c\u4e00\u8fb9\u4e0a\u624b\u673a\u95e8\u6237\u7f51\uff0c\u4e00\u8fb9\u804aQQ\uff01");
			break;
		case 13:
			this.entries.add("socket://203.0.113.14:14000");
			break;
		default:
			break;
		}
	}

	public void removeItem(String item) {
		// Types 1, 4, 5 and others are left untouched. remove(Object) drops only the first equal
		// string, and an absent item changes nothing.
		if ((this.type == 0) || (this.type == 13))
			this.entries.remove(item);
	}

	@Override
	public long insertRow(SQLiteDatabase db) {
		// Unlike the sibling configs, no child rows are written; the return is always 1, whatever
		// db.insert reports.
		writeBase(db);
		ContentValues cv = new ContentValues();

		cv.put("wCID", this.confID);
		cv.put("dwSEQ", this.sequence);
		cv.put("dwSTM", this.stm);
		cv.put("dwETM", this.etm);
		cv.put("StructType", 4);
		cv.put("cType", this.type);
		cv.put("subStructGroup", 4);
		// The whole list is packed into one column; fromCursor decodes it.
		cv.put("memo", Tools.encodeList(this.entries));
		db.insert("qq_config", null, cv);

		return 1L;
	}

	@Override
	public void load() {
		// Special packages skip the read entirely, keeping the list currently in memory.
		if (isSpecialPackage()) {
			return;
		}

		// Passing this as factory routes the row through fromCursor, which decodes memo. Only the
		// first row whose cType matches is used.
		TextConf conf = (TextConf) SQLiteManager.queryFirst(
				TextConf.this, 
				"qq_config", (String[]) null,
				"cType=?", new String[] { type+""});

		// The stored list takes the place of the current one; without a stored row the list is
		// kept.
		if (conf != null)
			this.entries = conf.entries;
	}

	@Override
	public void update() {
		// Special packages never write, matching load, which never reads for them.
		if (isSpecialPackage()) {
			return;
		}

		ContentValues cv = new ContentValues();
		cv.put("memo", Tools.encodeList(this.entries));
		// Every qq_config row with this cType gets the re-encoded list; the header columns are
		// left unchanged.
		SQLiteManager.updateRows(this, "qq_config", cv,
				"cType=?", new String[] { this.type+"" });
	}

	/**
	 * A package key equal to either of the two PkgTools keys counts as special.
	 */
	public boolean isSpecialPackage() {
		String name = UICore.getInstance().getPackageKey();

		return (PkgTools.secondaryPackageKey.equals(name)) || (PkgTools.primaryPackageKey.equals(name));
	}

}
