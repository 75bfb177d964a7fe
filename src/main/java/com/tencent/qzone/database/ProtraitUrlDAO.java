/*
 * Reads and writes ProtraitUrlData rows keyed by uin, in the same way ProfileDAO does but with a
 * url text column. save picks update or insert after exists looks up the uin. findByUin returns
 * the first matching row or null. The shared getInstance instance is built with a null context, so
 * init must supply the database and table name before any call.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class ProtraitUrlDAO extends BaseDAO{
	
	static ProtraitUrlDAO instance = null;
	Context context4 = null;

	public ProtraitUrlDAO(Context context, String name) {
		super(context, name);
	}
	
	public static ProtraitUrlDAO getInstance(){
		if(instance==null){
			instance = new ProtraitUrlDAO(null,null);
		}
		return instance;
	}
	
	/**
	 * Selects all columns in table order and reads index 1 as the url, matching the (uin, url)
	 * layout of the PortraitUrl table. Example: uin 42 with a stored row gives data.uin 42 and
	 * that row's url, and no row gives null.
	 */
	public Data findByUin(long uin) {
        Cursor pCursor = database.query(tableName, null, "uin=?", new String[]{String.valueOf(uin)},
                null
                , null, null);

        ProtraitUrlData data = null;
        // The cursor is closed on both branches, whether or not a row was found.
        if (pCursor != null && pCursor.getCount() > 0) {
            pCursor.moveToFirst();
            data = new ProtraitUrlData();
            data.uin = uin;
            data.url = pCursor.getString(1);
            

            if (pCursor != null)
                pCursor.close();
        } else {
            if (pCursor != null)
                pCursor.close();
        }
        return data;
    }


	@Override
	public void save(Data data) {
        if(exists(String.valueOf(((ProtraitUrlData) data).uin))){
        	update(data);
        }else{
        	insert(data);
        }
	}
	
	@Override
	public boolean exists(String id) {
        String strSql = "SELECT uin FROM " + tableName + " WHERE uin = ?";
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
        ProtraitUrlData myData = (ProtraitUrlData) data;
        ContentValues args = new ContentValues();
        args.put("uin", myData.uin);
        args.put("url", myData.url);
        database.insert(tableName, null, args);

    }

    @Override
    public void update(Data data) {
        ProtraitUrlData myData = (ProtraitUrlData) data;
        ContentValues args = new ContentValues();
        args.put("uin", myData.uin);
        args.put("url", myData.url);
        
        database.update(tableName, args, "uin=?",
                new String[]{String.valueOf(myData.uin)});
    }
}
