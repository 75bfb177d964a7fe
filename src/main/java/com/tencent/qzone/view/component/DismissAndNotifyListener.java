/*
 * Closes the upload dialog and then posts message code 696969, so the handler only sees the
 * message after the dialog is already dismissed.
 */
package com.tencent.qzone.view.component;

import android.os.Handler;
import android.view.View;

final class DismissAndNotifyListener implements View.OnClickListener {

  final UploaderDialog dialog;
  final Handler handler;

  DismissAndNotifyListener(UploaderDialog dialog,Handler handler) {
    this.dialog = dialog;
    this.handler = handler;
  }
  
  public void onClick(View v) {
    dialog.dismiss();
    this.handler.sendEmptyMessage(696969);
  }

}
