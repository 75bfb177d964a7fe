package com.tencent.qzone.view.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the send button of the reply dialog enabled only while there is text.
 */
class ReplyTextWatcher implements TextWatcher {

  final ReplyDialog replyDialog;

  ReplyTextWatcher(ReplyDialog replyDialog){
    this.replyDialog=replyDialog;
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count) {
    replyDialog.updateSendButtonState(s);
  }

  public void afterTextChanged(Editable s) {
  }

}
