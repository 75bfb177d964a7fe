/*
 * Vibrates, dismisses the activity's progress dialog and then logs out through UICore.getQQ(), in
 * that order.
 */
package com.tencent.qq;

import android.content.DialogInterface;
import android.view.View;

class LoginDialogConfirmListener
  implements DialogInterface.OnClickListener
{
  final LoginActivity activity;

  LoginDialogConfirmListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    UICore.vibrateOnClick((View) null);
    this.activity.progressDialog.dismiss();
    UICore.getQQ().logout();
  }
}
