/*
 * Restores the saved online status. It reads the status from the restore bundle when run, attaches
 * the offline controller, and changes status. RestoreManager is reset last, so the saved state is
 * applied only once.
 */
package com.tencent.qq;

class OffLineReconnectTask
  implements Runnable
{
  final MainStartupTask startupTask;

  OffLineReconnectTask(MainStartupTask startupTask)
  {
    this.startupTask = startupTask;
  }

  @Override
  public void run()
  {
    int status = RestoreManager.getInstance().getRestoreBundle().getInt("ONLINESTATUS");
    OffLineModeController.getInstance().attach(this.startupTask.activity, MainActivity.messageHandler);
    OffLineModeController.getInstance().changeStatusWithFlag((short)status, true, null, false);
    RestoreManager.getInstance().reset();
  }
}
