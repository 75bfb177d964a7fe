/*
 * Stores ProfileData rows in a table keyed by its uin column, overriding the base id-based check
 * and save so that lookups use uin instead. save casts its argument to ProfileData and asks exists
 * whether that uin already has a row. It then updates every row with that uin or inserts a new
 * one. The instance from getInstance is built with a null context and needs init before use.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ProfileDAO extends BaseDAO{

	static ProfileDAO instance = null;
	Context context3 = null;
	
	public ProfileDAO(Context context, String name) {
		super(context, name);
	}
	
	public static ProfileDAO getInstance(){
		if(instance==null){
			instance = new ProfileDAO(null,null);
		}
		return instance;
	}

	@Override
	public void save(Data data) {
        if(exists(String.valueOf(((ProfileData) data).uin))){
        	update(data);
        }else{
        	insert(data);
        }
	}
	
	@Override
	public boolean exists(String id) {
        String strSql = "SELECT uin FROM " + tableName + " WHERE uin = ?";
        // The uin string is bound as a query argument rather than spliced into the SQL text.
        Cursor cur = database.rawQuery(strSql, new String[]{String.valueOf(id)});
        if (cur != null) {
            int nCount = cur.getCount();
            cur.close();
            if (nCount > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
	 
	
	@Override
	public void insert(Data data) {
        ProfileData myData = (ProfileData) data;
        ContentValues args = new ContentValues();
        args.put("uin", myData.uin);
        args.put("data", myData.data);
        database.insert(tableName, null, args);

    }

    @Override
    public void update(Data data) {
        ProfileData myData = (ProfileData) data;
        ContentValues args = new ContentValues();
        args.put("uin", myData.uin);
        args.put("data", myData.data);
        
        database.update(tableName, args, "uin=?",
                new String[]{String.valueOf(myData.uin)});
    }
}
