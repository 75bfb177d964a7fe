/*
 * Reacts to external storage being mounted by relaunching the splash screen when a launch.txt
 * marker exists in the app's private files directory. It checks whether the saved default account
 * has auto-login enabled. If so, it sets two static flags and starts SplashActivity in a new task.
 * The marker is deleted either way.
 */
package com.tencent.qq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gqq2010.core.im.GlobalData;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.core.im.UserData;
import com.tencent.gqq2010.core.im.UserData$SelfInfo;
import com.tencent.gqq2010.core.im.UserDataManager;
import com.tencent.gqq2010.utils.db.SQLiteManager;

import java.io.File;

public class MediaMountedReceiver extends BroadcastReceiver
{
	/**
	 * Set to true together just before the splash launch; nothing in this class clears them.
	 */
	static boolean pendingSplashLaunch = false;
	static boolean launchedFromMount = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// if mounts SD card
		if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
		{
			String launchPath = context.getFilesDir().getPath()+"/launch.txt";

			File launchFile = new File(launchPath);
			if(launchFile.exists())
			{
				launchSplashIfLoggedIn(context);

				// Deleting the marker after the check means each marker triggers at most one
				// launch attempt.
				launchFile.delete();
			}
		}
	}

	private void launchSplashIfLoggedIn(Context context)
	{
		//initialize db
		SQLiteManager.setContext(context);

		//check login state
        UserData ud = QQ.getUserData();
        long selfUin = GlobalData.loadDefaultUin(context);
        UserData$SelfInfo selfInfo = null;

        // A non-positive uin means no saved default account, so selfInfo stays null and nothing is
        // launched.
        if(selfUin > 0) {
            selfInfo = UserDataManager.loadSelfInfoByUin(ud, selfUin);  
        }
        if(selfInfo==null || !selfInfo.isAutoLogin()) {
			//User is not logged in : do nothing
        }
		else //it is
		{
			//set flag and launch activity
			pendingSplashLaunch = true;
			launchedFromMount = true;

			Intent activityLaunchIntent=new Intent(Intent.ACTION_MAIN);
			activityLaunchIntent.setClassName("com.tencent.qq", "com.tencent.qq.SplashActivity");
			activityLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			activityLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityLaunchIntent.addFlags(0x100000);//FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY

			context.startActivity(activityLaunchIntent);
		}
       
	}
}
