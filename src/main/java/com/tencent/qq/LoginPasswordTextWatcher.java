/*
 * Mirrors every change of the password field into currentPassword and clears passwordPlain unless
 * passwordSet is pending. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.tencent.qq;

import android.text.Editable;
import android.text.TextWatcher;

class LoginPasswordTextWatcher
  implements TextWatcher
{
  final LoginActivity activity;

  LoginPasswordTextWatcher(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    String password = this.activity.passwordEditText.getText().toString();
    // currentPassword is updated before the flag check, so even the exempted change is copied.
    if (password != null)
      this.activity.currentPassword = password;
    // passwordSet exempts exactly one change from clearing passwordPlain, then resets itself.
    if (this.activity.passwordSet)
    {
      this.activity.passwordSet = false;
      return;
    }
    this.activity.passwordPlain = false;
  }
}
