/*
 * Keeps enough data to bring the app back after its account state is lost. The online status is
 * saved to a bundle and to shared preferences, and per-sender unread counts go to the
 * qq_restore_data table. tryRestore sends the user to RestoreActivity when the account is missing.
 * loadRestoreRecords later adds the saved counts back to the live unread totals and empties the
 * table. reset discards everything and sets the stored status back to 0.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.MsgRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.gqq2010.utils.db.TableData;

import java.util.List;

public class RestoreManager
{

    private static RestoreManager instance = new RestoreManager();
    /**
     * Set by tryRestore and startRestore and cleared by reset; while true, startAsyncRestore
     * starts no thread.
     */
    private boolean restoring;
    private Bundle restoreBundle;

    public RestoreManager()
    {
        restoring = false;
    }

    /**
     * Does nothing for the splash screen. Otherwise a given bundle is kept as is; a null bundle is
     * replaced by one carrying the status saved in preferences, with 0 when none was saved. The
     * current activity then starts RestoreActivity and finishes.
     */
    private void startRestore(Activity activity,Bundle bundle) {        
        if(!(activity instanceof SplashActivity)) {
            if(null == bundle) {
                SharedPreferences preferences = activity.getSharedPreferences("QQ", 0);
                int status = preferences.getInt("ONLINESTATUS", 0);
                restoreBundle = new Bundle();
                restoreBundle.putInt("ONLINESTATUS", status);
            } else {
                restoreBundle = bundle;
            }
            restoring = true;
            Intent intent = new Intent(activity,RestoreActivity.class);
            intent.setFlags(0x4000000);
            activity.startActivity(intent);
            activity.finish();
        }        
    }

    /**
     * The field is filled when the class loads, so the null branch only matters if it is ever
     * cleared.
     */
    public static RestoreManager getInstance()
    {
        if (instance == null)
            return instance = new RestoreManager();
        else
            return instance;
    }

    private boolean canRestore() {
        return UICore.isAccountMissing();
    }

    final void clearRestoreData()
    {
        SQLiteManager.getDefaultDatabase().execSQL("delete from qq_restore_data where 1=1");
    }

    public void createTable()
    {
        RestoreRecord restorerecord = new RestoreRecord(this);
        restorerecord.createTable(SQLiteManager.getDefaultDatabase());
    }

    /**
     * The status is written both into the given bundle and into preferences, so startRestore can
     * recover it even when it receives no bundle.
     */
    public void saveOnlineStatus(Bundle bundle)
    {

        bundle.putInt("ONLINESTATUS", UICore.getQQ().getOnlineStatus());
        SharedPreferences sharedpreferences = UICore.getInstance().getContext().getSharedPreferences("QQ", 0);
        SharedPreferences.Editor editoreditor = sharedpreferences.edit();
        editoreditor.putInt("ONLINESTATUS", UICore.getQQ().getOnlineStatus());
        editoreditor.commit();
    }

    /*
     * record unread count into database
     */
    public void recordMessage(MsgRecord msgrecord)
    {
        long senderuin = msgrecord.getSenderUin();
        UICore.getQQ();
        long selfuin = QQ.getUin();
        // Looks up the single row for this account and sender. For example, an existing row with 2
        // unread becomes 3, while a missing row starts at 1; either way updateUnreadNum gets the
        // new count.
        RestoreRecord restorerecord = (RestoreRecord)SQLiteManager.queryFirst((TableData) new RestoreRecord(this), "qq_restore_data", (String[]) null,
				                                            "selfuin=? and senderuin=?", new String[] {
				                                                                selfuin + "", senderuin + ""
				                                                                 });
        if (restorerecord != null){
            restorerecord.unreadNum++;
            restorerecord.updateUnreadNum();
                                                }
        else
        {
            restorerecord = new RestoreRecord(this);
            restorerecord.selfUin = selfuin;
            restorerecord.senderUin =(long) senderuin;
            restorerecord.unreadNum = 1;
            restorerecord.updateUnreadNum();
        }
        

        // The QQ state is cleared after every recorded message.
        UICore.getQQ().clearState();
    }
    
    /**
     * Returns whether the account was missing; only then is a restore started, which may finish
     * the calling activity.
     */
    public boolean tryRestore(Activity activity,Bundle bundle) {
        boolean needRestore = canRestore();        
        if (needRestore)
        {            
            restoring = true;
            startRestore(activity,bundle); 
        }
        return needRestore;
    }
    
    /**
     * Starts a RestoreThread only when no restore is marked as running.
     */
    public void startAsyncRestore() {
        if(!restoring)
        {
            RestoreThread restoreThread = new RestoreThread(this);
            restoreThread.start();
        }
    }
    
    public Bundle getRestoreBundle() {
        return restoreBundle;
    }
    /*Restore reset data*/
    public void reset()
    {
        restoring = false;
        restoreBundle = null;
        SharedPreferences sharedpreferences = UICore.getInstance().getContext().getSharedPreferences("QQ", 0);
        SharedPreferences.Editor editoreditor = sharedpreferences.edit();
        editoreditor.putInt("ONLINESTATUS", 0);
        editoreditor.commit();
        clearRestoreData();
    }
    /*
     * Restore the mark we defined into QQ's unread record
     */
    public void loadRestoreRecords()
    {
        try
        {

            RestoreRecord restorerecord = new RestoreRecord(this);
            String[] selectionArgs = new String[1];
            UICore.getAccount();
            // Only rows whose selfuin equals the current uin are loaded.
            selectionArgs[0] = String.valueOf(QQ.getUin());
            List list = SQLiteManager.query2(restorerecord, "qq_restore_data", null,
					                                "selfuin=?", selectionArgs, null, null, null, null);
            if (list != null)
            {
                int i = 0;
                do
                {
                    if (i >= list.size())
                        break;
                    RestoreRecord restorerecord1 = (RestoreRecord)list.get(i);
                    QQ qq = UICore.getQQ();
                    long senderuin = restorerecord1.senderUin;
                    int unreadnum = restorerecord1.unreadNum;
                    // Each saved count is added to the live unread total of its sender.
                    qq.adjustUnread(senderuin, unreadnum);
                    i++;
                } while (true);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The table is emptied even when a row fails, so saved counts are applied at most once
            // and any rows left after an exception are lost.
            clearRestoreData();
        }
    }
}
