/*
 * Counts timer runs under the manager's lock; on the 31st run it reports a poll timeout to the
 * manager and cancels itself.
 */
package com.tencent.gqq2010.core.config;

import java.util.TimerTask;

class ConfigPollTask extends TimerTask
{
  final ConfigManager manager;
  int runCount = 0;

  ConfigPollTask(ConfigManager manager)
  {
    this.manager = manager;
  }

  @Override
  public void run()
  {
    synchronized (this.manager.lock) {
      this.runCount += 1;
      if (this.runCount > 30) {
        this.manager.onPollTimeout();
        cancel();
      }
      return;
    }
  }
}
