/*
 * Keeps account selection in step with the typed number. After each edit, the number is looked up
 * in the saved list, and selectAccount gets its index, or -1 when it is absent.
 */
package com.tencent.qq;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class LoginAccountTextWatcher
  implements TextWatcher
{
  final LoginActivity activity;

  LoginAccountTextWatcher(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable editable)
  {
    String uin = this.activity.uinEditText.getText().toString();
    int index = LoginActivity.accountUins.indexOf(uin);
    // When the previous text matched a saved account, the password it brought in and the saved
    // values are wiped; otherwise the typed password is kept.
    if (this.activity.autoSelected)
    {
      this.activity.currentPassword = "";
      LoginActivity.savedPassword = "";
      LoginActivity.savedUin = "";
    }
    else
    {
      EditText passwordText = (EditText)this.activity.findViewById(R.id.txtPwd);
      this.activity.currentPassword = passwordText.getText().toString();
    }
    if (index >= 0)
      this.activity.autoSelected = true;
    else
      this.activity.autoSelected = false;
    this.activity.selectAccount(index);
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }
}
