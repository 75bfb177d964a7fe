/*
 * Writes UserData rows keyed by the inherited id, relying on the save method in BaseDAO to choose
 * between insert and update.
 */
package com.tencent.qzone.database;

import android.content.ContentValues;

public class UserDAO extends BaseDAO {

    /**
     * Passing a null context leaves database and tableName unset until init is called.
     */
    protected UserDAO() {
        super(null, null);
    }

    @Override
    public void insert(Data data) {
        UserData user = (UserData) data;
        ContentValues args = new ContentValues();
        args.put("name", user.name);
        args.put("id", data.id);
        database.insert(tableName, null, args);
    }

    @Override
    public void update(Data data) {
    	 UserData user = (UserData) data;
         ContentValues args = new ContentValues();
         args.put("name", user.name);
         args.put("id", data.id);
         // Rewrites the name of every row whose id column matches.
         database.update(tableName, args, "id=?",
                 new String[]{String.valueOf(data.id)});
    }
}
