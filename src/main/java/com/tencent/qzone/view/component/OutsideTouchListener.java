/*
 * Hides a reply dialog when the user touches outside its window, and consumes that event.
 */
package com.tencent.qzone.view.component;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {

  final ReplyDialog replyDialog;

  OutsideTouchListener(ReplyDialog replyDialog){
    this.replyDialog=replyDialog;
  }

  public boolean onTouch(View v, MotionEvent activity) {
    boolean result=false;
  
    // ACTION_OUTSIDE only arrives because ReplyDialog sets FLAG_WATCH_OUTSIDE_TOUCH. Calling hide
    // rather than dismiss keeps the dialog for a later show.
    if(activity.getAction() == activity.ACTION_OUTSIDE){
      replyDialog.hide();
      result=true;
    }
    return result;
  }

}
