/*
 * Maintains buddytable in a temporary SQLite database as a buddy search index, storing pinyin
 * forms of names and a "name (uin)" suggestion text. startIndex hands a record vector to a
 * BuddyIndexWorker thread through the shared static fields records, pending and cancelled.
 * clearBuddy, updateAlterName and updateBuddy change single rows. getDatabase reopens the database
 * and recreates the table on demand, so these calls still work after closeDatabase.
 */
package com.tencent.gqq2010.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.qq.CnToSpell;

import java.util.Vector;

public class SearchDBTools {
	static Thread indexThread;
	/**
	 * Set by cancel and closeDatabase to end the worker's inner loop; cleared only when startIndex
	 * launches a new worker.
	 */
	static boolean cancelled;
	/**
	 * Set by startIndex; the worker clears it before each pass and begins another pass if it
	 * becomes true again.
	 */
	static boolean pending;
	static Vector records;
	private static SQLiteDatabase database;
	
	private static String creatTBSql = "CREATE TABLE IF NOT EXISTS buddytable (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, suggest_intent_data_id, altername, pinyin_altername, nickname, pinyin_nickname, suggest_text_1);";
	
	public static void closeDatabase(){		
		cancelled = true;
		if(database != null){			
			if(database.isOpen()){
				database.close();
			}
			database = null;
		}
		
	}
	
	public static SQLiteDatabase getDatabase() {
		if(database ==null || !database.isOpen()){
			database = SQLiteManager.getTempDatabase();			
			database.execSQL(creatTBSql);
		}		
		return database;
	}
	
	
	public static SQLiteDatabase clearAndOpen(){ 
		getDatabase();
		database.execSQL(creatTBSql);
		database.delete("buddytable", null,null);
		return database;
	}
	
	/**
	 * Blanks every column, including the uin column, instead of deleting the row, so later lookups
	 * by this uin no longer match it.
	 */
	public static void clearBuddy(long uin){
		ContentValues newValues = new ContentValues();
		newValues.put("suggest_intent_data_id", "");
		newValues.put("altername", "");
		newValues.put("pinyin_altername", "");
		newValues.put("nickname", "");
		newValues.put("pinyin_nickname", "");
		newValues.put("suggest_text_1", "");
		getDatabase().update("buddytable", newValues, "suggest_intent_data_id='"+uin+"'", null);
	}
	
	public static void updateAlterName(long uin, String alianame){
		ContentValues newValues = new ContentValues();
		newValues.put("altername", alianame);
		newValues.put("pinyin_altername", CnToSpell.toPinyin(alianame));
		newValues.put("suggest_text_1", alianame+" ("+uin+")");
		getDatabase().update("buddytable", newValues, "suggest_intent_data_id='"+uin+"'", null);
	}
	
	/**
	 * While a worker is alive, only records and pending change, and that worker restarts with the
	 * new vector; otherwise the table is emptied and a new worker is started.
	 */
	public static void startIndex(Vector records){
		SearchDBTools.records = records;
		pending = true;
		if(indexThread ==null || !indexThread.isAlive()){
			cancelled = false;
			clearAndOpen();
			indexThread = new BuddyIndexWorker();
			indexThread.start();
		}
	}
	
	public static void cancel(){
		cancelled = true;
		if(records!=null){
			records.removeAllElements();
		}
	}
	
	/**
	 * Reports false when the insert throws or yields a row id of zero or less; BuddyIndexWorker
	 * stops indexing on false.
	 */
	public static boolean insertBuddy(BuddyRecord br){
		ContentValues values = buildValues(br);	
		values.put("suggest_intent_data_id", Long.toString(br.getUin()));
		long result =-1;
		boolean isDone = true;
		try{
			result = getDatabase().insert("buddytable", "_id", values);
		}catch(Exception e){
			isDone = false;
		}
		return isDone &&(result>0);
	}	

	/**
	 * Returns true only when an existing row matched the uin; otherwise it inserts a row and
	 * returns false whatever the insert did.
	 */
	public static boolean updateBuddy(BuddyRecord br){
		ContentValues values = buildValues(br);
		long rowCount = getDatabase().update("buddytable", values, "suggest_intent_data_id=?", new String[]{String.valueOf(br.getUin())});
		if(rowCount>0){
			return true;
		}
		insertBuddy(br);
		return false;
	}
	
	/**
	 * Name columns are added only for non-empty names, so an update keeps the stored value for an
	 * empty field; suggest_text_1 is always set, e.g. "Tom (10001)".
	 */
	private static ContentValues buildValues(BuddyRecord br){		
		ContentValues values = new ContentValues();
		String str = br.getAlertName();
		if(str!=null && str.length()>0){
			values.put("altername", str);
			String pinyin = CnToSpell.toPinyin(str);
			if(pinyin!=null&& pinyin.length()>0){
				values.put("pinyin_altername", pinyin);				
			}
		}
	
		str = br.getNickname();
		if(str!=null && str.length()>0){
			values.put("nickname", str);
			String pinyin = CnToSpell.toPinyin(str);
			if(pinyin!=null&& pinyin.length()>0){
				values.put("pinyin_nickname", pinyin);				
			}
		}
		values.put("suggest_text_1", br.getDisplayName()+" ("+br.getUin()+")");	
		return values;
	}
	
}
