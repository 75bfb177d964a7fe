/*
 * Vibrates and calls returnToLogin before requesting finish, so returnToLogin runs while the
 * activity is not yet finishing.
 */
package com.tencent.qq;

import android.view.View;

class LoginProcessExitListener
  implements View.OnClickListener
{
  final LoginProcessActivity activity;

  LoginProcessExitListener(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    this.activity.returnToLogin();
    this.activity.finish();
  }
}
