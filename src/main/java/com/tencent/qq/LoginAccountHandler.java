/*
 * Handles account-list messages for LoginActivity. Code 13 puts the given number into the account
 * field with the cursor at its end. Code 14 deletes a saved account and refreshes the fields.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;

class LoginAccountHandler extends Handler
{
  final LoginActivity activity;

  LoginAccountHandler(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 13:
    {
      String uin = (String)message.obj;
      if (uin != null)
      {
        EditText uinText = (EditText)this.activity.findViewById(R.id.txtUserNum);
        uinText.setText(uin);
        uinText.requestFocus();
        uinText.setSelection(uin.length());
        // The password field is emptied unless the save-password box is checked.
        if (!((CheckBox)this.activity.contentView.findViewById(R.id.cbSaveLoginPwd)).isChecked())
          ((EditText)this.activity.findViewById(R.id.txtPwd)).setText("");
      }
      break;
    }
    case 14:
      if (LoginActivity.accountUins.size() > 0)
      {
        // The four static vectors are parallel lists indexed alike, so the entry is removed at the
        // same index from each to keep them aligned.
        int index = LoginActivity.accountUins.indexOf(message.obj);
        LoginActivity.accountUins.removeElementAt(index);
        LoginActivity.accountAvatars.removeElementAt(index);
        LoginActivity.passwords.removeElementAt(index);
        LoginActivity.accountFlags.removeElementAt(index);
        this.activity.accountCount--;
        EditText uinText = (EditText)this.activity.findViewById(R.id.txtUserNum);
        if (uinText.getText().toString().equals(message.obj))
        {
          uinText.setText("");
          ((EditText)this.activity.findViewById(R.id.txtPwd)).setText("");
        }
        // When accounts remain, the first saved one is shown with its text selected, and the
        // inputs are saved.
        if (this.activity.accountCount > 0)
        {
          String firstUin = (String)LoginActivity.accountUins.elementAt(0);
          if (firstUin != null)
          {
            EditText firstUinText = (EditText)this.activity.findViewById(R.id.txtUserNum);
            firstUinText.setText(firstUin);
            firstUinText.requestFocus();
            firstUinText.selectAll();
            this.activity.saveInputs();
          }
        }
      }
      // Runs even when the list was already empty, so the account menu is disabled whenever no
      // accounts are left.
      if ((this.activity.accountCount == 0) && (this.activity.accountMenuItem != null))
        this.activity.accountMenuItem.setEnabled(false);
      break;
    default:
      break;
    }
  }
}
