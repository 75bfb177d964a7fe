/*
 * On click, vibrates, logs out through UICore.getQQ(), and only then calls the activity's doLogin
 * with false.
 */
package com.tencent.qq;

import android.view.View;

class LoginProcessCancelListener
  implements View.OnClickListener
{
  final LoginProcessActivity activity;

  LoginProcessCancelListener(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    UICore.getQQ().logout();
    this.activity.doLogin(false);
  }
}
