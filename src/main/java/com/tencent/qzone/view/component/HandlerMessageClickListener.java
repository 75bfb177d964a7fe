/*
 * Turns a click into message 606 on the given handler and leaves any dialog open. The handler's
 * thread processes the message later, not during the click.
 */
package com.tencent.qzone.view.component;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HandlerMessageClickListener implements View.OnClickListener {

  final Handler handler;
  
  HandlerMessageClickListener(Handler handler) {
    this.handler = handler;
  }
  
  public void onClick(View v) {
    // 发送消息
    Message msg = this.handler.obtainMessage(606);
    this.handler.sendMessage(msg);
  }

}
