/*
 * Lazily builds one helper for the database named qzone at version 1 and opens it writable in the
 * constructor, so every DAO shares one connection. onCreate builds the user, Profile and
 * PortraitUrl tables when the file is first created. onUpgrade is empty.
 */
package com.tencent.qzone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

	public SQLiteDatabase database = null;
	
	private static DataBase instance = null;
	
	private DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		
		if(database==null){
			database = this.getWritableDatabase();
		}
	}
	
	protected static DataBase getInstance(Context context){
		if(instance==null){
			instance = new DataBase(context,"qzone",null,1);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user (id int,name char(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS Profile (uin int,data blob)");
		db.execSQL("CREATE TABLE IF NOT EXISTS PortraitUrl (uin int,url char(500))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
