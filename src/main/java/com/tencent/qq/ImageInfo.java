/*
 * Carries one loaded image's display data from ImageLoadTask to ImageLoadHandler; a GIF fills
 * drawable, any other image fills bitmap.
 */
package com.tencent.qq;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class ImageInfo
{
  public Bitmap bitmap;
  public Drawable drawable;
  public String fileName;
  public float fileSize;
  public int height;
  public int width;
  final ImageLooker looker;

  ImageInfo(ImageLooker looker)
  {
    this.looker = looker;
  }
}
