/*
 * Applies the status chosen by MainStartupTask. It first attaches the offline controller to the
 * activity and MainActivity.messageHandler, then calls changeStatusDefault with true and a null
 * third argument.
 */
package com.tencent.qq;

class OffLineAutoLoginTask
  implements Runnable
{
  final MainStartupTask startupTask;
  final short status;

  OffLineAutoLoginTask(MainStartupTask startupTask, short status)
  {
    this.startupTask = startupTask;
    this.status = status;
  }

  @Override
  public void run()
  {
    OffLineModeController.getInstance().attach(this.startupTask.activity, MainActivity.messageHandler);
    OffLineModeController.getInstance().changeStatusDefault(this.status, true, null);
  }
}
