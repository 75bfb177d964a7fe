/*
 * Handles the password field's focus. Gaining it selects the text and saves inputs; losing it
 * hides the soft keyboard attached to that field's window. Both directions vibrate.
 */
package com.tencent.qq;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class LoginPasswordFocusListener
  implements View.OnFocusChangeListener
{
  final LoginActivity activity;

  LoginPasswordFocusListener(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    UICore.vibrateOnClick(view);
    if (hasFocus)
    {
      this.activity.passwordEditText.selectAll();
      this.activity.saveInputs();
    }
    else
    {
      ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.passwordEditText.getWindowToken(), 0);
    }
  }
}
