/*
 * Vibrates and calls returnToLogin, then opens the system wireless settings screen through its
 * intent action and finishes the activity.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;

class WirelessSettingsListener
  implements View.OnClickListener
{
  final LoginProcessActivity activity;

  WirelessSettingsListener(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    this.activity.returnToLogin();
    this.activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    this.activity.finish();
  }
}
