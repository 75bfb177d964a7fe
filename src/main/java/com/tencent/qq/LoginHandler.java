/*
 * Runs LoginActivity.initUICore for every message received, ignoring the message's code and
 * payload.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler
{
  final LoginActivity activity;

  LoginHandler(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    this.activity.initUICore();
  }
}
