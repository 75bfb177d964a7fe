/*
 * Thread that writes the user's black list, group list, recent list, group info and cached group
 * members to storage while holding userData.lock. If the app is paused, it then closes all
 * databases and asks the ActivityManager to restart this package.
 */
package com.tencent.gqq2010.core.im;

import android.app.ActivityManager;

import com.tencent.gqq2010.utils.db.SQLiteManager;
import com.tencent.qq.QQApplication;

import java.util.Vector;

class UserDataRestartThread extends Thread
{
    final UserData userData;

    UserDataRestartThread(UserData userdata)
    {
        userData = userdata;
    }

    @Override
	public void run()
    {
        // All saves run under one lock; the main buddy list is not saved by itself here but is
        // passed to saveRecentList.
        synchronized (userData.lock)
        {
            BuddyListRecord buddies = userData.buddies;
            BuddyListRecord blackBuddies = userData.blackBuddies;
           
            BuddyListRecord recentBuddies = userData.recentBuddies;
            QGroupListTable glist = userData.groupList;
            GroupInfoMainTable groupInfo = userData.settings;
            Vector groupMember = QGroupInfoRecord.memberCache;
            long selfUin = userData.getSelfUin();

            UserDataManager.saveBuddyList(selfUin, blackBuddies);
  
            UserDataManager.saveGroupList(selfUin, glist);
            
            UserDataManager.saveRecentList(userData, recentBuddies, buddies,
                    glist);
            UserDataManager.saveGroupInfo(userData, groupInfo);
            UserDataManager.saveGroupMembers(groupMember);
        }
        // The restart runs outside the lock, 600 ms after the databases close; an interrupted
        // sleep is printed and the restart still follows.
        if (QQManager.qq.isPaused())
        {
            SQLiteManager.closeAll();
            try
            {
                Thread.sleep(600L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            ActivityManager mActivityManager = (ActivityManager) QQApplication
                    .getAppContext().getSystemService("activity");
            mActivityManager.restartPackage(QQApplication.getAppContext()
                    .getPackageName());
        }
    }
}
