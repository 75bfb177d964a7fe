/*
 * Keeps per-account client settings and a short list of remembered accounts in two SQLite tables.
 * qq_global holds one row per setting key and uin, and qq_accounts holds the accounts.
 * Construction loads the accounts first and then the settings of the default account, and
 * setCurrentUin reloads settings for another uin. getSetting and setSetting map small indices onto
 * fields, and setSetting writes only changed values through saveSetting, which updates existing
 * rows and so depends on the rows insertDefaults creates. Account changes edit the in-memory list
 * and then rewrite the whole accounts table.
 */
package com.tencent.gqq2010.core.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gqq2010.core.comm.CommEngine;
import com.tencent.gqq2010.utils.Tools;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GlobalData {
    /**
     * The fields below are the in-memory copies of qq_global rows, and saveSetting, insertDefaults
     * and loadSettings map each one to a fixed key from 1 to 19. The initial values here are the
     * ones written when the first loaded uin has no rows.
     */
    private long timeA = 0;
    private long timeB = 0;
    private short modeA = 0;
    private short levelA = 1;
    private short sortOrder = 0;
    private short onlineState = 0;
    private int counter = 0;
    private short indexA = 0;
    private short indexB = 0;
    private boolean enabledA = true;
    private boolean enabledB = false;
    private boolean enabledC = false;
    private boolean enabledD = true;
    private boolean flagE = false;
    private boolean enabledF = true;
    private boolean enabledG = true;
    /**
     * Stored twice: its size under key 12 and its encoded strings as a blob under key 13. Only the
     * blob is read back.
     */
    private Vector recentNames = new Vector();
    /**
     * Stored as its size under key 14 and its encoded strings as a blob under key 15, and only the
     * blob is read back.
     */
    private Vector friendNames = new Vector();
    /**
     * Remembered accounts as AccountTable entries, in the order they are written to qq_accounts;
     * touchAccount puts the latest one at index 0.
     */
    public ArrayList accounts = new ArrayList();
    /**
     * The uin whose rows saveSetting updates. It is 0 until setCurrentUin is called, and meanwhile
     * getUin falls back to the default account.
     */
    private long currentUin = 0;

    /**
     * Builds an instance without touching the database; loadDefaultUin uses one only to construct
     * the AccountTable it passes to the query.
     */
    protected GlobalData(boolean newform) {

    }

    protected GlobalData(){
        // Accounts must load first because readDefaultUin scans this.accounts. With no default
        // account, the settings stored for uin 0 are loaded.
        loadAccounts();
        loadSettings(readDefaultUin());
    }

    /**
     * Reads the default account's uin straight from qq_accounts using the given context, and
     * returns 0 when no row has isDefault=1.
     */
    public static long loadDefaultUin(Context ioContext){
        // The manager's current context is saved here and put back once the query returns.
        Context prev = SQLiteManager.getContext();
        SQLiteManager.setAppContext(ioContext);
        List res = SQLiteManager.query2(new AccountTable(new GlobalData(true),0),"qq_accounts",null,"isDefault=?",new String[]{"1"},null,null,null,null);
        long result = 0;
        if (res != null && res.size() > 0) {
            // Only the first matching row is used if several are flagged default.
            AccountTable ac = (AccountTable)res.get(0);
            if(ac != null)
                result = ac.uin;
        }
        SQLiteManager.setAppContext(prev);
        return result;
    }

    /**
     * Writes one field back as an update of the existing qq_global row for this key and
     * currentUin. Nothing is inserted, so the row must already exist from insertDefaults. Booleans
     * are stored as 1 or 0.
     */
    private void saveSetting(int id) {
        ContentValues cv = new ContentValues();
        switch (id) {
            case 1:
                cv.put("key", 1);
                cv.put("integerValue", enabledA ? 1 : 0);
                break;
            case 2:
                cv.put("key", 2);
                cv.put("integerValue", enabledB ? 1 : 0);
                break;
            case 3:
                cv.put("key", 3);
                cv.put("integerValue", timeA);
                break;
            case 4:
                cv.put("key", 4);
                cv.put("integerValue", timeB);
                break;
            case 5:
                cv.put("key", 5);
                cv.put("integerValue", modeA);
                break;
            case 6:
                cv.put("key", 6);
                cv.put("integerValue", levelA);
                break;
            case 7:
                cv.put("key", 7);
                cv.put("integerValue", sortOrder);
                break;
            case 8:
                cv.put("key", 8);
                cv.put("integerValue", onlineState);
                break;
            case 9:
                cv.put("key", 9);
                cv.put("integerValue", counter);
                break;
            case 10:
                cv.put("key", 10);
                cv.put("integerValue", indexA);
                break;
            case 11:
                cv.put("key", 11);
                cv.put("integerValue", indexB);
                break;
            case 12:
                cv.put("key", 12);
                cv.put("integerValue", recentNames.size());
                break;
            case 13:
                cv.put("key", 13);
                cv.put("bloBValue", Tools.encodeStrings((String[])recentNames.toArray()));
                break;
            case 14:
                cv.put("key", 14);
                cv.put("integerValue", friendNames.size());
                break;
            case 15:
                cv.put("key", 15);
                cv.put("bloBValue", Tools.encodeStrings((String[])friendNames.toArray()));
                break;
            case 16:
                cv.put("key", 16);
                cv.put("integerValue", enabledD ? 1 : 0);
                break;
            case 17:
                cv.put("key", 17);
                cv.put("integerValue", enabledC ? 1 : 0);
                break;
            case 18:
                cv.put("key", 18);
                cv.put("integerValue", enabledF ? 1 : 0);
                break;
            case 19:
                cv.put("key", 19);
                cv.put("integerValue", enabledG ? 1 : 0);
                break;
        }
        // Both where arguments are bound as strings, so for example id 9 with currentUin 12345
        // matches the row with key 9 and uin 12345.
        SQLiteManager.updateRows(new GlobalData$SettingData(this),"qq_global",cv,"key=? and uin=?",new String[]{""+id,""+this.currentUin});
    }

    /**
     * Inserts one qq_global row for each key from 1 to 19 for uin, taking every value from the
     * current fields. Each list gets its size as integerValue and its Tools.encodeList blob as
     * bloBValue.
     */
    private void insertDefaults(long uin) {
        long count = 0;
        // Rows go straight through the default database's insert, one call per key.
        SQLiteDatabase db = SQLiteManager.getDefaultDatabase();
        ContentValues cv1 = new ContentValues();
        cv1.put("key",1);
        cv1.put("integerValue",enabledA ? 1 : 0);
        cv1.put("uin",uin);
        count += db.insert("qq_global",null,cv1);

        ContentValues cv2 = new ContentValues();
        cv2.put("key",2);
        cv2.put("integerValue",enabledB ? 1 : 0);
        cv2.put("uin",uin);
        count += db.insert("qq_global",null,cv2);

        ContentValues cv3 = new ContentValues();
        cv3.put("key",3);
        cv3.put("integerValue",timeA);
        cv3.put("uin",uin);
        count += db.insert("qq_global",null,cv3);

        ContentValues cv4 = new ContentValues();
        cv4.put("key",4);
        cv4.put("integerValue",timeB);
        cv4.put("uin",uin);
        count += db.insert("qq_global",null,cv4);

        ContentValues cv5 = new ContentValues();
        cv5.put("key",5);
        cv5.put("integerValue",modeA);
        cv5.put("uin",uin);
        count += db.insert("qq_global",null,cv5);

        ContentValues cv6 = new ContentValues();
        cv6.put("key",6);
        cv6.put("integerValue",levelA);
        cv6.put("uin",uin);
        count += db.insert("qq_global",null,cv6);

        ContentValues cv7 = new ContentValues();
        cv7.put("key",7);
        cv7.put("integerValue",sortOrder);
        cv7.put("uin",uin);
        count += db.insert("qq_global",null,cv7);

        ContentValues cv8 = new ContentValues();
        cv8.put("key",8);
        cv8.put("integerValue",onlineState);
        cv8.put("uin",uin);
        count += db.insert("qq_global",null,cv8);

        ContentValues cv9 = new ContentValues();
        cv9.put("key",9);
        cv9.put("integerValue",counter);
        cv9.put("uin",uin);
        count += db.insert("qq_global",null,cv9);

        ContentValues cv10 = new ContentValues();
        cv10.put("key",10);
        cv10.put("integerValue",indexA);
        cv10.put("uin",uin);
        count += db.insert("qq_global",null,cv10);

        ContentValues cv11 = new ContentValues();
        cv11.put("key",11);
        cv11.put("integerValue",indexB);
        cv11.put("uin",uin);
        count += db.insert("qq_global",null,cv11);

        ContentValues cv12 = new ContentValues();
        cv12.put("key",12);
        cv12.put("integerValue",recentNames.size());
        cv12.put("uin",uin);
        count += db.insert("qq_global",null,cv12);

        ContentValues cv13 = new ContentValues();
        cv13.put("key",13);
        cv13.put("bloBValue", Tools.encodeList(recentNames));
        cv13.put("uin",uin);
        count += db.insert("qq_global",null,cv13);

        ContentValues cv14 = new ContentValues();
        cv14.put("key",14);
        cv14.put("integerValue",friendNames.size());
        cv14.put("uin",uin);
        count += db.insert("qq_global",null,cv14);

        ContentValues cv15 = new ContentValues();
        cv15.put("key",15);
        cv15.put("bloBValue", Tools.encodeList(friendNames));
        cv15.put("uin",uin);
        count += db.insert("qq_global",null,cv15);

        ContentValues cv16 = new ContentValues();
        cv16.put("key",16);
        cv16.put("integerValue",enabledD ? 1 : 0);
        cv16.put("uin",uin);
        count += db.insert("qq_global",null,cv16);

        ContentValues cv17 = new ContentValues();
        cv17.put("key",17);
        cv17.put("integerValue",enabledC ? 1 : 0);
        cv17.put("uin",uin);
        count += db.insert("qq_global",null,cv17);

        ContentValues cv18 = new ContentValues();
        cv18.put("key",18);
        cv18.put("integerValue",enabledF ? 1 : 0);
        cv18.put("uin",uin);
        count += db.insert("qq_global",null,cv18);

        ContentValues cv19 = new ContentValues();
        cv19.put("key",19);
        cv19.put("integerValue",enabledG ? 1 : 0);
        cv19.put("uin",uin);
        count += db.insert("qq_global",null,cv19);
    }

    /**
     * Reads all qq_global rows for uin into the fields. When there are none, it seeds them with
     * insertDefaults, so the fields keep their present values and later saveSetting updates find
     * rows to change.
     */
    private void loadSettings(long uin) {
        SQLiteDatabase db = SQLiteManager.getDefaultDatabase();
        GlobalData$SettingData sd = new GlobalData$SettingData(this);
        // The table is set up before the first query against it.
        sd.createTable(db);
        List res =  SQLiteManager.query2(new GlobalData$SettingData(this),"qq_global",null,"uin=?",new String[]{String.valueOf(uin)},null,null,null,null);

        if(res == null || res.size() == 0){
            this.insertDefaults(uin);
        }else if(res.size() > 0){
            // Rows are applied in the order returned. Keys 12 and 14 hold list sizes and are not
            // read, because the lists are rebuilt from the blobs of keys 13 and 15.
            for(int i = 0; i < res.size(); i++){
                GlobalData$SettingData data = (GlobalData$SettingData)res.get(i);
                switch (data.key){
                    case 1:
                        // Any nonzero stored value reads as true, so a stored 2 enables the flag.
                        enabledA = (data.value == 0 ? false : true);
                        break;
                    case 2:
                        enabledB = (data.value == 0 ? false : true);
                        break;
                    case 3:
                        timeA = data.value;
                        break;
                    case 4:
                        timeB = data.value;
                        break;
                    case 5:
                        // Short fields are cast from the stored value, so values outside the short
                        // range wrap: 65536 becomes 0.
                        modeA =  (short)data.value;
                        break;
                    case 6:
                        levelA =  (short)data.value;
                        break;
                    case 7:
                        sortOrder =  (short)data.value;
                        break;
                    case 8:
                        onlineState =  (short)data.value;
                        break;
                    case 9:
                        counter =  (int)data.value;
                        break;
                    case 10:
                        indexA =  (short)data.value;
                        break;
                    case 11:
                        indexB =  (short)data.value;
                        break;
                    case 13:
                        String[] arr = Tools.decodeStrings(data.blobValue);
                        // The list is cleared before refilling so that a reload for another uin
                        // does not append to the previous names; a null decode leaves it empty.
                        recentNames.clear();
                        for(int k = 0; arr != null && k < arr.length; k++)
                            recentNames.add(arr[k]);
                        break;
                    case 15:
                        String[] arr2 = Tools.decodeStrings(data.blobValue);
                        friendNames.clear();
                        for(int k = 0; arr2 != null && k < arr2.length;k++)
                            friendNames.add(arr2[k]);
                        break;
                    case 16:
                        enabledD = (data.value == 0 ? false : true);
                        break;
                    case 17:
                        enabledC = (data.value == 0 ? false : true);
                        break;
                    case 18:
                        enabledF = (data.value == 0 ? false : true);
                        break;
                    case 19:
                        enabledG = (data.value == 0 ? false : true);
                        break;
                }
            }
        }
    }

    public long getUin() {
        // A currentUin of 0 means none was set, and the default account's uin, or 0, is returned
        // instead.
        return (this.currentUin == 0) ? findDefaultUin() : this.currentUin;
    }

    protected short getSetting(int index) {
        // Indices 0 to 5 return the short fields, and 8 to 11 return the flags as 0 for enabled
        // and 1 for disabled. Any other index returns -1; for example, with enabledC true, index 9
        // returns 0.
        short result = -1;

        switch (index) {
            case 0:
                result = this.modeA;
                break;
            case 1:
                result = this.levelA;
                break;
            case 2:
                result = this.sortOrder;
                break;
            case 3:
                result = this.indexA;
                break;
            case 4:
                result = this.indexB;
                break;
            case 5:
                result = this.onlineState;
                break;
            case 8:
                result = this.enabledD ? (short) 0 : (short) 1;
                break;
            case 9:
                result = this.enabledC ? (short) 0 : (short) 1;
                break;
            case 10:
                result = this.enabledF ? (short) 0 : (short) 1;
                break;
            case 11:
                result = this.enabledG ? (short) 0 : (short) 1;
                break;
        }

        return result;
    }

    // The index selects the setting; each setting is stored under its own database key.
    protected void setSetting(int index, short data) {
        // Each branch compares first and calls saveSetting only on a change, so repeating a value
        // causes no database write. Flag indices 8 to 11 take 0 as enabled, mirroring getSetting,
        // and unknown indices such as 6 change nothing.
        boolean enabled;
        boolean savable= false;

        switch (index) {
            case 0:
                if (this.modeA != data) {
                    this.modeA = data;
                    this.saveSetting(5);
                    savable = true;
                }
                break;
            case 1:
                if (this.levelA != data) {
                    this.levelA = data;
                    this.saveSetting(6);
                    savable = true;
                }
                break;
            case 2:
                if (this.sortOrder != data) {
                    this.sortOrder = data;
                    this.saveSetting(7);
                    savable= true;
                }
                break;
            case 3:
                if (this.indexA != data) {
                    this.indexA = data;
                    this.saveSetting(10);
                    savable = true;
                }
                break;
            case 4:
                if (this.indexB != data) {
                    this.indexB = data;
                    this.saveSetting(11);
                    savable = true;
                }
                break;
            case 5:
                // This runs before the change check, so CommEngine receives the enabled state
                // (data equal to 0) on every index-5 call, even when onlineState already equals
                // data.
                CommEngine.setEnabled((data == 0));
                if (this.onlineState != data) {
                    this.onlineState = data;
                    this.saveSetting(8);
                    savable = true;
                }
                break;
            case 8:
                enabled = data == 0;
                // True when the stored flag differs from the requested one, the same test that the
                // later branches write as !=.
                if (enabled && !this.enabledD || !enabled && this.enabledD) {
                    this.enabledD = enabled;
                    this.saveSetting(16);
                    savable= true;
                }
                break;
            case 9:
                enabled = data == 0;
                if (enabled && !this.enabledC || !enabled && this.enabledC) {
                    this.enabledC = enabled;
                    this.saveSetting(17);
                    savable = true;
                }
                break;
            case 10:
                enabled = data == 0;
                if(this.enabledF != enabled) {
                    this.enabledF = enabled;
                    this.saveSetting(18);
                    savable = true;
                }
                break;
            case 11:
                enabled = data == 0;
                if (this.enabledG != enabled) {
                    this.enabledG = enabled;
                    this.saveSetting(19);
                    savable = true;
                }
                break;
        }
    }

    /**
     * Switches the uin that saveSetting uses and reloads the fields from that uin's rows. If it
     * has none, the fields as they stand are written as its rows.
     */
    public void setCurrentUin(long uin) {
        this.currentUin = uin;
        this.loadSettings(uin);
    }

    /**
     * Replaces the qq_accounts table with the list: all rows are deleted, then each entry inserts
     * itself, so the stored order follows the list.
     */
    void saveAccounts(ArrayList list) {
        SQLiteDatabase db = SQLiteManager.getDefaultDatabase();
        String table = "qq_accounts";
        db.delete(table,"1=1",null);

        for (int i = 0; i < list.size(); ++i) {
            ((AccountTable)list.get(i)).insertRow(db);
        }
    }

    /**
     * Replaces the in-memory list with every qq_accounts row, in the order the query returns them.
     */
    void loadAccounts() {
        List res = SQLiteManager.query2(new AccountTable(this,0),"qq_accounts",null,null,null,null,null,null,null);
        this.accounts.clear();
        for(int i = 0; i < res.size(); i++){
            AccountTable ac = (AccountTable)res.get(i);
            this.accounts.add(ac);
        }
    }

    /**
     * A probe AccountTable for uin is looked up with indexOf, which compares through
     * AccountTable.equals; the uin counts as new when nothing matches.
     */
    protected boolean isNewAccount(long uin) {
        return this.accounts.indexOf(new AccountTable(this,uin)) < 0;
    }

    /**
     * Returns the uin of the first account flagged default, or 0 when none is flagged or the list
     * is empty; readDefaultUin performs the same scan.
     */
    long findDefaultUin() {
        byte i = 0;
        long result = 0;
        while (true) {
            if (i < this.accounts.size()) {
                AccountTable account = (AccountTable) this.accounts.get(i);
                if (account.isDefault) {
                    result = account.uin;
                    break;
                } else {
                    ++i;
                }

            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Moves uin to the front of the account list and persists the list. When uin is unknown and
     * three or more entries exist, one is dropped first: index 2, unless it is the default, in
     * which case index 1. For example, [A, B, C] with C default and a new D becomes [D, A, C].
     */
    protected long touchAccount(long uin) {
        AccountTable account;
        // An existing entry is taken out here and re-added at index 0 below, so the most recently
        // touched account comes first.
        int index = this.accounts.indexOf(new AccountTable(this, uin));
        if (index >= 0) {
            account = (AccountTable) this.accounts.get(index);
            this.accounts.remove(index);
        } else if (this.accounts.size() < 3) {
            account = new AccountTable(this, uin, false);
        } else {
            if (!((AccountTable)this.accounts.get(2)).isDefault) {
                this.accounts.remove(2);
            } else {
                AccountTable removed = ((AccountTable) this.accounts.get(1));
                this.accounts.remove(1);
            }

            account = new AccountTable(this, uin, false);
        }

        this.accounts.add(0, account);
        this.saveAccounts(this.accounts);
        return account.uin;
    }

    /**
     * Same scan as findDefaultUin: the uin of the first default-flagged account, or 0. The
     * constructor calls it after loadAccounts.
     */
    long readDefaultUin() {
        byte i = 0;
        long result = 0;
        while (true) {
            if (i < this.accounts.size()) {
                AccountTable account = (AccountTable) this.accounts.get(i);
                if (account.isDefault) {
                    result = account.uin;
                    break;
                } else {
                    ++i;
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Makes uin the only default: every existing flag is cleared, the matching entry is flagged,
     * and an unknown uin is appended as a new default before the list is rewritten. For example,
     * [A*, B] with uin B gives [A, B*], and with uin C gives [A, B, C*].
     */
    void setDefaultAccount( long uin) {
        boolean hit = false;
        for (int i = 0; i < this.accounts.size(); ++i) {
            AccountTable account = (AccountTable) this.accounts.get(i);
            if (account.isDefault) {
                account.isDefault = false;
            }
            if (account.uin == uin) {
                account.isDefault = true;
                hit = true;
            }
        }

        if(!hit){
            AccountTable created = new AccountTable(this,uin);
            created.isDefault = true;
            this.accounts.add(created);
        }
        this.saveAccounts(this.accounts);
    }

    /**
     * Increments the counter and saves it under key 9 before returning it, so the next load
     * resumes from it; after fresh defaults the first id is 1.
     */
    public int nextFileId() {
        ++this.counter;
        this.saveSetting(9);
        return this.counter;
    }

    /**
     * Removes the matching entry from memory only; qq_accounts is not rewritten here.
     */
    void removeAccount(long uin) {
        int index = this.accounts.indexOf(new AccountTable(this, uin));
        this.accounts.remove(index);
    }
}
