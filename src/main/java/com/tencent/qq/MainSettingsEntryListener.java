/*
 * On click, vibrates and opens the settings dialog through
 * SettingManagerActivity.showSettingDialog, instead of starting an activity.
 */
package com.tencent.qq;

import android.content.Context;
import android.view.View;

class MainSettingsEntryListener
  implements View.OnClickListener
{
  final MainActivity activity;

  MainSettingsEntryListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    SettingManagerActivity.showSettingDialog((Context) this.activity);
  }
}
