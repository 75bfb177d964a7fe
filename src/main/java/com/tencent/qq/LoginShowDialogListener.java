/*
 * Vibrates and shows the activity's dialog 0, the same id that LoginCancelListener removes on
 * cancel.
 */
package com.tencent.qq;

import android.view.View;

class LoginShowDialogListener
  implements View.OnClickListener
{
  final LoginActivity activity;

  LoginShowDialogListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    UICore.vibrateOnClick(view);
    this.activity.showDialog(0);
  }
}
