/*
 * Applies ImageLoadTask results to the ImageLooker screen. Code 0 carries an ImageInfo whose
 * dimensions, size, name and image are shown; code 1 hides the confirm and save buttons and shows
 * a read-error toast. Every message, whatever its code, then marks the screen loaded and hides the
 * progress bar.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tencent.qq.widget.QqToast;

class ImageLoadHandler extends Handler
{
  final ImageLoadTask task;

  ImageLoadHandler(ImageLoadTask task)
  {
    this.task = task;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
      if (this.task.path != null)
      {
        ImageInfo info = (ImageInfo)message.obj;
        this.task.looker.titleText.setText("图片尺寸:" + info.width + " x " + info.height);
        this.task.looker.subtitleText.setText("图片大小:" + info.fileSize + "KB");
        TextView nameView = (TextView)this.task.looker.findViewById(R.id.image_name);
        nameView.setText(info.fileName);
        nameView.setSingleLine(true);
        // A bitmap takes precedence; the drawable is used only when no bitmap was set.
        if (info.bitmap != null)
        {
          this.task.looker.imageSwitcher.showBitmap(info.bitmap);
          break;
        }
        if (info.drawable != null)
          this.task.looker.imageSwitcher.showDrawable(info.drawable);
      }
      break;
    case 1:
      this.task.looker.confirmButton.setVisibility(4);
      this.task.looker.saveButton.setVisibility(4);
      QqToast.makeError(this.task.looker, "图片不存在或读取错误,请稍后打开。", 0).show();
      break;
    default:
      break;
    }
    this.task.looker.loaded = true;
    this.task.looker.progressBar.setVisibility(4);
  }
}
