/*
 * Click handler that vibrates and calls returnToLogin on the login-process activity, with no other
 * work.
 */
package com.tencent.qq;

import android.view.View;

class LoginProcessTapListener
  implements View.OnClickListener
{
  final LoginProcessActivity activity;

  LoginProcessTapListener(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    this.activity.returnToLogin();
  }
}
