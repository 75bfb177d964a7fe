/*
 * Removes dialog 0 when it is cancelled, so the next showDialog(0) builds it again.
 */
package com.tencent.qq;

import android.content.DialogInterface;

class LoginCancelListener
  implements DialogInterface.OnCancelListener
{
  final LoginActivity activity;

  LoginCancelListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.removeDialog(0);
  }
}
