/*
 * Loads the image for ImageLooker and posts the outcome to its own ImageLoadHandler. When
 * showOption is set, run first resolves the path from the looker's data URI, using camera.jpg in
 * mode 1 when it exists; otherwise the path from setPath is used. The file is tried as an animated
 * GIF, then as a bitmap scaled to the screen. Its size, name and dimensions travel in an ImageInfo
 * with code 0; a null path or any exception sends code 1.
 */
package com.tencent.qq;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.graphics.GIFDrawable;
import com.tencent.graphics.GIFFormatException;
import com.tencent.qq.utils.Tools;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;

class ImageLoadTask implements Runnable
{
  private Handler handler;
  int mode;
  String path;
  final ImageLooker looker;

  ImageLoadTask(ImageLooker looker)
  {
    this.looker = looker;
    // A Handler built with no arguments binds to the looper of the constructing thread, so results
    // are applied on that thread whichever thread calls run.
    this.handler = new ImageLoadHandler(this);
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  @Override
  public void run()
  {
    // Cleared here and set back to true by ImageLoadHandler after every message.
    this.looker.loaded = false;
    if (this.looker.showOption)
    {
      switch (this.mode)
      {
      case 0:
        // Mode 0 cannot proceed without a URI, so the screen is closed and nothing is posted.
        if (this.looker.dataUri == null)
        {
          this.looker.finish();
          return;
        }
        Cursor cursor = this.looker.getContentResolver().query(this.looker.dataUri, null, null, null, null);
        if (cursor != null)
        {
          String mimeType = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("mime_type")) : null;
          if ((mimeType != null) && mimeType.endsWith("gif"))
            this.path = cursor.getString(cursor.getColumnIndex("_data"));
          cursor.close();
        }
        break;
      case 1:
        File cameraFile = new File(Tools.getStorageRoot(), "camera.jpg");
        // Mode 1 points the URI at the camera file only when that file exists; otherwise the
        // existing dataUri is kept.
        if (cameraFile.exists())
          this.looker.dataUri = Uri.fromFile(cameraFile);
        break;
      }
      // Whatever the mode, the path finally comes from the URI, and the same value is kept as
      // copiedPath.
      this.path = SendRevFileAction.getPathFromUri(this.looker, this.looker.dataUri);
      this.looker.copiedPath = this.path;
      QLog.log("picRealName = " + this.looker.copiedPath);
      QLog.log("uri ...." + this.looker.dataUri);
      QLog.log("path ...." + this.path);
    }
    Message message = new Message();
    if (this.path != null)
    {
      ImageInfo info = new ImageInfo(this.looker);
      try
      {
        this.looker.imageSwitcher.setAnimationCacheEnabled(true);
        QLog.log("path ----" + this.path);
        File file = new File(this.path);
        FileInputStream stream = new FileInputStream(file);
        int width;
        int height;
        try
        {
          Drawable drawable = new GIFDrawable(stream);
          height = drawable.getIntrinsicHeight();
          width = drawable.getIntrinsicWidth();
          this.looker.fileLength = file.length();
          info.drawable = drawable;
        }
        catch (GIFFormatException e)
        {
          // Not a GIF: load it as a scaled-down bitmap instead.
          stream.close();
          stream = new FileInputStream(file);
          // Width and height come from the original file's bounds, so they describe the full image
          // even though the displayed bitmap is scaled.
          BitmapFactory.Options options = ImageUtil.readBounds(stream);
          width = options.outWidth;
          height = options.outHeight;
          this.looker.fileLength = file.length();
          // Passes twice the screen size as bounds for a copy written to the user's
          // photo/temp.jpg; when no distinct path comes back, the original file is decoded
          // instead.
          String scaledPath = ImageUtil.scaleToFile(this.looker, this.path, Tools.getStorageRoot() + "/Tencent/QQ/" + QQ.getUin() + "/photo/temp.jpg", this.looker.screenWidth * 2, this.looker.screenHeight * 2);
          if ((scaledPath != null) && (!this.path.equals(scaledPath)))
            file = new File(scaledPath);
          FileInputStream scaledStream = new FileInputStream(file);
          Bitmap bitmap = BitmapFactory.decodeStream(scaledStream);
          if (scaledStream != null)
            scaledStream.close();
          info.bitmap = ImageUtil.scaleBitmap(bitmap, this.looker.screenWidth, this.looker.screenHeight);
        }
        finally
        {
          // Closes whichever stream is current: the GIF stream, or the one reopened in the catch
          // block.
          stream.close();
        }
        if (this.path != null)
        {
          int nameStart = this.path.lastIndexOf('/') + 1;
          if (nameStart > 0)
            info.fileName = this.path.substring(nameStart);
        }
        else
        {
          info.fileName = file.getName();
        }
        // Converts bytes to KB rounded to two decimals, e.g. 150000 bytes gives 146.484375, times
        // 100 rounds to 14648, so 146.48.
        float size = Math.round(this.looker.fileLength / 1024.0F * 100.0F) / 100.0F;
        this.looker.path = this.path;
        info.fileSize = size;
        info.width = width;
        info.height = height;
        message.what = 0;
        message.obj = info;
      }
      catch (Exception e)
      {
        QLog.logException(e);
        message.what = 1;
      }
    }
    else
    {
      message.what = 1;
    }
    this.handler.sendMessage(message);
  }
}
