/*
 * A reply box shown as a dialog anchored to the bottom, with a text field and a send button. The
 * constructor builds the dialog, then attaches a listener that hides it on an outside touch and a
 * text watcher tied to this object. The other public methods forward to the inner dialog.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.qq.R;

/**
 * 基于对话框的回复控件
 */
public class ReplyDialog{
  // 组件
  private Dialog dialog;

  //输入框组件
  private EditText inputField;

  // 发送按钮
  private ImageButton sendButton;

  WindowManager windowManager;
  
  public ReplyDialog(Activity activity){
    windowManager=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

    if(dialog==null) {
      dialog = new Dialog(activity, R.style.QZoneDialog);
      dialog.setContentView(R.layout.qzone_reply_dialog);

      WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
      // The window is kept at the bottom, the keyboard is requested visible and the background is
      // not dimmed. Outside touches are reported here while still passing to the windows behind.
      lp.gravity = Gravity.BOTTOM;
      lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
      lp.dimAmount=(float)0.0;
      lp.flags|=WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      dialog.getWindow().getDecorView().setOnTouchListener(new OutsideTouchListener(this));
    }
    
    sendButton=(ImageButton) dialog.findViewById(R.id.send);
    inputField=(EditText) dialog.findViewById(R.id.editor);
    inputField.addTextChangedListener(new ReplyTextWatcher(this));
  }
  
  final void updateSendButtonState(CharSequence s){
    // The enabled state changes only when emptiness changes. For example, going from empty to "a"
    // enables the button, while going from "a" to "ab" leaves it as it is.
    if(s.length()<=0){
        if(sendButton.isEnabled()){
          sendButton.setEnabled(false);
        }
    }
    else{
        if(!sendButton.isEnabled()) {
          sendButton.setEnabled(true);
        }
    }
  }
  
  
  public void show(){
    dialog.show();
  }

  public void dismiss(){
    dialog.dismiss();
  }

  public void hide(){
    dialog.hide();
  }

  public boolean isShowing(){
    return dialog.isShowing();
  }

  public void clearInput(){
    inputField.setText("");
    // Clearing the field must also disable send, so the now-empty text goes through the same
    // check.
    updateSendButtonState(inputField.getText().toString());
  }
}
