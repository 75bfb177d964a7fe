/*
 * Thread whose run saves only the user's main buddy list, keyed by the user's own uin, through
 * UserDataManager.
 */
package com.tencent.gqq2010.core.im;

class UserDataSaveThread extends Thread
{
    final UserData userData;

    UserDataSaveThread(UserData userData)
    {
        this.userData = userData;
    }

    @Override
    public void run()
    {
        long l = userData.getSelfUin();
        BuddyListRecord record = userData.buddies;
        UserDataManager.saveBuddyList(l, record);
    }
}
