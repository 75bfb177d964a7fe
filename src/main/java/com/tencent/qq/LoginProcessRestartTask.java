/*
 * Restarts the activity's animation from the beginning by stopping it and then starting it; does
 * nothing while no animation is set.
 */
package com.tencent.qq;

class LoginProcessRestartTask
  implements Runnable
{
  final LoginProcessActivity activity;

  LoginProcessRestartTask(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (this.activity.animation != null)
    {
      this.activity.animation.stop();
      this.activity.animation.start();
    }
  }
}
