/*
 * Exits the app through LoginActivity.exitApp after the click vibration.
 */
package com.tencent.qq;

import android.view.View;

class LoginClickListener
  implements View.OnClickListener
{
  final LoginActivity activity;

  LoginClickListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    this.activity.exitApp();
  }
}
