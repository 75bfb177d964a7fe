/*
 * Handles a dialog button by calling the activity's returnToLogin after a vibration that passes no
 * view, since the callback gets a dialog.
 */
package com.tencent.qq;

import android.content.DialogInterface;
import android.view.View;

class LoginProcessDialogListener
  implements DialogInterface.OnClickListener
{
  final LoginProcessActivity activity;

  LoginProcessDialogListener(LoginProcessActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UICore.vibrateOnClick((View) null);
    this.activity.returnToLogin();
  }
}
