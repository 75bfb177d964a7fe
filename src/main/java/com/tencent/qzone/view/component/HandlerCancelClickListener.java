/*
 * Turns a click into message 607 on the given handler; the handler, not this listener, decides
 * what cancelling does.
 */
package com.tencent.qzone.view.component;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HandlerCancelClickListener implements View.OnClickListener {

  final Handler handler;

  HandlerCancelClickListener(Handler handler) {
    this.handler = handler;
  }
  
  public void onClick(View v) {
    Message msg = this.handler.obtainMessage(607);
    this.handler.sendMessage(msg);
  }

}
