/*
 * An upload dialog with an idle layout and a progress layout, switched by setMode. In upload mode
 * a Timer runs ProgressTimerTask every 300 ms to push the bar forward. The timer is cancelled on
 * stop and rebuilt on start while uploading, so progress resumes where it left off. setProgress2
 * does nothing until a bar has been set.
 */
package com.tencent.qzone.view.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qq.R;

import java.util.Timer;

public class UploaderDialog extends Dialog{
  ImageView previewImage;
  ProgressBar progressBar;
  Timer timer;
  int progress=0;
  Bitmap bitmap=null;
  int startValue=0;
  int tempValue=0;
  boolean uploading=false;
  public UploaderDialog(Context context) {
    super(context);
  }

  public UploaderDialog(Context context, int theme) {
    super(context, theme);
  }

  public UploaderDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public ProgressBar getProgressBar(){
    return this.progressBar;
  }

  /**
   * 切换待机样式(0)或正在上传的样式(1)
   * @param mode
   */
  public void setMode(int mode){
     ViewGroup progressLayout=(ViewGroup)this.findViewById(R.id.U_UploadLayoutProgress);
     ViewGroup contentLayout=(ViewGroup)this.findViewById(R.id.U_UploadIdleLayout);
    
    // Only modes 0 and 1 are handled; any other value leaves the layouts and the timer unchanged.
    switch(mode){
      //待机模式
      case 0:{

        stopTimer();
        uploading=false;
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        break;
      }
      //正在上传mode
      case 1:{
        // The bar shows 0 at once, and progress is reset before the first tick, which runs with no
        // delay and moves it to 8.
        setProgress2(0);
        
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        //开始定时器
        stopTimer();
        uploading=true;
        // A cancelled Timer cannot schedule again, so a fresh one is made each time.
        timer=new Timer();
          progress=0;
        timer.schedule(new ProgressTimerTask(this),0,300);
        break;
      }
    }
  }

  public void setPreviewImage(ImageView previewImage){
    this.previewImage=previewImage;
  }

  public void setProgressBar(ProgressBar progressBar){
    this.progressBar=progressBar;
  }
  public void stopTimer(){
    if(timer!=null){
      // cancel leaves the reference set, so the uploading flag, not the timer, decides whether
      // onStart restarts it.
      timer.cancel();
    }
  }
  public void setProgress2(int i){
    if(this.getProgressBar()!=null){
      this.getProgressBar().setProgress(i);
    }
  }

  @Override
  protected void onStart(){
    super.onStart();
    if(uploading){
      stopTimer();
      timer=new Timer();
      timer.schedule(new ProgressTimerTask(this),0,300);
    }
  }

  @Override
  protected void onStop(){
    super.onStop();
    stopTimer();
    try {
      if(bitmap!=null){
        // The preview drops the bitmap before it is recycled, so the view never draws a recycled
        // bitmap. Any exception during this is ignored.
        previewImage.setImageBitmap(null);
        bitmap.recycle();
        bitmap=null;
      }

    }
    catch(Exception e){

    }
  }
}
