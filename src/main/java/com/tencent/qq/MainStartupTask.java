/*
 * Selects tab 1, restores the offline session, then schedules a status change. A saved restore
 * bundle supplies the status if one exists; otherwise the launching intent's offline extras
 * decide. Each scheduled task runs 150 ms later on MainActivity.messageHandler.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.widget.TabHost;

class MainStartupTask
  implements Runnable
{
  final MainActivity activity;
  final TabHost tabHost;

  MainStartupTask(MainActivity activity, TabHost tabHost)
  {
    this.activity = activity;
    this.tabHost = tabHost;
  }

  @Override
  public void run()
  {
    this.tabHost.setCurrentTab(1);
    OffLineModeController.getInstance().restoreSession();
    if (RestoreManager.getInstance().getRestoreBundle() != null)
    {
      // A saved status of 20 schedules nothing.
      if (RestoreManager.getInstance().getRestoreBundle().getInt("ONLINESTATUS") != 20)
        MainActivity.messageHandler.postDelayed(new OffLineReconnectTask(this), 150L);
    }
    else
    {
      Bundle extras = this.activity.getIntent().getExtras();
      if ((extras != null) && (extras.getBoolean("offline", false)))
      {
        if (extras.getBoolean("autologin", false))
        {
          // 40 logs in hidden, 10 logs in online.
          int status = extras.getBoolean("hidstatus", true) ? 40 : 10;
          MainActivity.messageHandler.postDelayed(new OffLineAutoLoginTask(this, (short) status), 150L);
        }
        else if (UICore.getQQ().getOnlineStatus() == 20)
        {
          QqActivity.showToast(this.activity, 0, this.activity.getString(R.string.offline_now));
        }
      }
    }
  }
}
