/*
 * Gives only the click vibration for a dialog button; no view is passed because this callback
 * receives a dialog rather than a view.
 */
package com.tencent.qq;

import android.content.DialogInterface;
import android.view.View;

class LoginDialogClickListener
  implements DialogInterface.OnClickListener
{
  final LoginActivity activity;

  LoginDialogClickListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UICore.vibrateOnClick((View) null);
  }
}
