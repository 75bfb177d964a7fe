/*
 * Builds two dialogs from layouts. One is an upload dialog whose buttons post messages to a
 * Handler the caller supplies. The other is a text input dialog whose submit button passes the
 * text on. Both are returned unshown, so the caller decides when to call show.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qq.R;
import com.tencent.qzone.QZoneBaseActivity;

/**
 * 创建常用对话框实例
 */
public class DialogCreator {
  /**
   * 创建上传对话框
   */
  public static UploaderDialog createUploaderDialog(QZoneBaseActivity activity,Handler handler){
    UploaderDialog dialog=new UploaderDialog(activity, R.style.QZoneDialog);
    dialog.setContentView(R.layout.qzone_upload_dialog);

    // These ids must exist in the layout; otherwise findViewById gives null and the
    // setOnClickListener calls below throw.
    Button cameraButton=(Button)dialog.findViewById(R.id.btn_camera);
    Button galleryButton=(Button)dialog.findViewById(R.id.btn_gallery);

    //处理用户选择
    cameraButton.setOnClickListener(new HandlerMessageClickListener(handler));
    // Camera posts 606 and leaves the dialog open. Gallery dismisses the dialog first and then
    // posts 696969.
    galleryButton.setOnClickListener(new DismissAndNotifyListener(dialog,handler));

    Button cancelButton=(Button)dialog.findViewById(R.id.btn_cancel);
    // The button is hidden but still wired, so making it visible again sends 607.
    cancelButton.setVisibility(View.GONE);
    cancelButton.setOnClickListener(new HandlerCancelClickListener(handler));

    //获取预览相关的组件
    dialog.setPreviewImage((ImageView) dialog.findViewById(R.id.photoImage));
    // Handing over the bar lets setProgress2 and the progress timer update it; without it, those
    // updates do nothing.
    dialog.setProgressBar((ProgressBar)dialog.findViewById(R.id.progress));

    return dialog;
  }
  
  public static Dialog createTextInputDialog(Activity activity) {
    Dialog dialog = new Dialog(activity, R.style.QZoneDialog);
    dialog.setContentView(R.layout.qzone_owner_dialog);
        
    EditText et = (EditText) dialog.findViewById(R.id.textinput_field);
    
    Button submitBtn = (Button) dialog.findViewById(R.id.btnTalkToOwner);
    submitBtn.setOnClickListener(new CheckSubmitListener(et, dialog));
    return dialog;
  }
  
}
