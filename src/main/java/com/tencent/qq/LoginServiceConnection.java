/*
 * Hands the bound service to UICore when the connection opens, then resets UICore's state. The
 * binder is cast to QQService_2.QQServiceBinder, so a binder of any other type would throw
 * ClassCastException.
 */
package com.tencent.qq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LoginServiceConnection
  implements ServiceConnection
{
  final LoginActivity activity;

  LoginServiceConnection(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    UICore.setService(((QQService_2.QQServiceBinder)binder).getService());
    UICore.getInstance().resetState();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
  }
}
