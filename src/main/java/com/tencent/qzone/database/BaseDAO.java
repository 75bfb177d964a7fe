/*
 * Shares one writable SQLite handle from the DataBase singleton among table-specific DAOs, whose
 * subclasses supply insert and update. save asks exists whether a row with the record's id is
 * present, then updates that row or inserts a new one. The handle and table name are set only when
 * a non-null context reaches the constructor or init, so init must run before any query.
 */
package com.tencent.qzone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDAO {
    Context context;
    public SQLiteDatabase database;
    String tableName;

    protected abstract void insert(Data data);

    protected abstract void update(Data data);

    BaseDAO(Context context,String name){
    	if(context!=null){
    		this.context = context;
    		DataBase dataBase = DataBase.getInstance(context);
    		database = dataBase.database;
    		this.tableName = name;
    	}
    }

    
    public void init(Context context,String name){
    	if(context!=null){
    		this.context = context;
    		DataBase dataBase = DataBase.getInstance(context);
    		database = dataBase.database;
    		this.tableName = name;
    	}
    }
    
    public void save(Data data) {
        if(exists(String.valueOf(data.id))){
        	update(data);
        }else{
        	insert(data);
        }
    }

    public boolean exists(String id) {
        String strSql = "SELECT id FROM " + tableName + " WHERE id = ?";
        // The id is bound as a query argument, and the cursor is closed once the rows are counted.
        Cursor cur = database.rawQuery(strSql, new String[]{String.valueOf(id)});
        if (cur == null) {
            return false;
        } else {
            int nCount = cur.getCount();
            cur.close();
            if (nCount > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

}
