/*
 * Vibrates and starts SettingManagerActivity from the activity's base context with a fixed flag
 * value and no extras.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;

class MainSettingsListener
  implements View.OnClickListener
{
  final MainActivity activity;

  MainSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    Intent intent = new Intent(this.activity.getBaseContext(), SettingManagerActivity.class);
    intent.setFlags(262144);
    this.activity.startActivity(intent);
  }
}
