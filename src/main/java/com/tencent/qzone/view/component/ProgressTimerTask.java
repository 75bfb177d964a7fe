package com.tencent.qzone.view.component;

import java.util.TimerTask;

/**
 * A timer tick that moves an upload dialog's simulated progress forward in shrinking steps.
 */
class ProgressTimerTask extends TimerTask {

  final UploaderDialog dialog;

  ProgressTimerTask(UploaderDialog dialog){
    this.dialog=dialog;
  }

  @Override
  public void run() {
    int range=8;
    // Starting from 0, progress rises by 8 up to 56, by 4 up to 72, by 2 up to 82 and by 1 up to
    // 95, then stops there and never reaches 100.
    if(dialog.progress>=95){
      range=0;
    }
    else if(dialog.progress>80){
      range=1;
    }
    else if(dialog.progress>70){
      range=2;
    }
    else if(dialog.progress>50){
      range=4;
    }
    // The += stores the new value in the dialog before it is shown, so the next tick starts from
    // it.
    dialog.setProgress2(dialog.progress+=range);
  }

}
