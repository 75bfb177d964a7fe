/*
 * Moves focus onto a checkbox when it is toggled, so the field that held focus loses it and its
 * focus listener runs.
 */
package com.tencent.qq;

import android.widget.CompoundButton;

class LoginCheckChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final LoginActivity activity;

  LoginCheckChangeListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    button.requestFocus();
  }
}
