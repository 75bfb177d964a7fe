/*
 * Starts SettingManagerActivity from the base context with the same flag as MainSettingsListener.
 * The only difference between the two is the isSysKey extra, set to true here.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;

class MainSettingsExtraListener
  implements View.OnClickListener
{
  final MainActivity activity;

  MainSettingsExtraListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    Intent intent = new Intent(this.activity.getBaseContext(), SettingManagerActivity.class);
    intent.setFlags(262144);
    intent.putExtra(SettingManagerActivity.isSysKey, true);
    this.activity.startActivity(intent);
  }
}
