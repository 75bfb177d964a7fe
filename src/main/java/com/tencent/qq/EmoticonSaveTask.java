/*
 * Checks an image file's pixel size and moves the file to its target when it fits the
 * custom-emoticon limit, reporting the result with a toast on the importing screen. Only the
 * dimensions are read, through ImageUtil.readBounds, from a stream this task opens itself and
 * closes in the finally block.
 */
package com.tencent.qq;

import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.qq.widget.QqToast;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class EmoticonSaveTask implements Runnable
{
  final EmoticonImportTask action;
  final File source;
  final File target;

  EmoticonSaveTask(EmoticonImportTask action, File source, File target)
  {
    this.action = action;
    this.source = source;
    this.target = target;
  }

  @Override
  public void run()
  {
    InputStream stream = null;
    try
    {
      stream = new FileInputStream(this.source);
      BitmapFactory.Options options = ImageUtil.readBounds(stream);
      // Custom emoticons may be at most 200x200 pixels.
      if ((options.outWidth <= 200) && (options.outHeight <= 200))
      {
        // renameTo performs the move; if it returns false, no toast is shown and the source stays
        // where it was.
        if (this.source.renameTo(this.target))
        {
          Toast successToast = QqToast.makeSuccess(this.action.looker, "成功添加为自定义表情!", 0);
          // Adds 60 times looker.density pixels to the toast's vertical offset, e.g. 90 px at
          // density 1.5; the error toast below is shifted the same way.
          successToast.setGravity(successToast.getGravity(), successToast.getXOffset(), successToast.getYOffset() + (int)(this.action.looker.density * 60.0F));
          successToast.show();
        }
      }
      else
      {
        Toast errorToast = QqToast.makeError(this.action.looker, "自定义表情最大支持200x200的图片尺寸!", 0);
        errorToast.setGravity(errorToast.getGravity(), errorToast.getXOffset(), errorToast.getYOffset() + (int)(this.action.looker.density * 60.0F));
        errorToast.show();
      }
    }
    catch (FileNotFoundException e)
    {
      // The source file is gone; there is nothing to save.
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
}
