/*
 * Manages the account field's focus. Gaining focus selects its text, saves inputs and clears the
 * hint; losing focus with empty text restores the hint. Both directions vibrate.
 */
package com.tencent.qq;

import android.view.View;

class LoginAccountFocusListener
  implements View.OnFocusChangeListener
{
  final LoginActivity activity;

  LoginAccountFocusListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    UICore.vibrateOnClick(view);
    if (hasFocus)
    {
      this.activity.uinEditText.selectAll();
      this.activity.saveInputs();
      this.activity.uinEditText.setHint(null);
    }
    else if ((this.activity.uinEditText.getText().toString() == null) || (this.activity.uinEditText.getText().toString().length() == 0))
    {
      this.activity.uinEditText.setHint(R.string.login_uin_hint);
    }
  }
}
