/*
 * Runnable that calls onPhotoLoaded and then shows its stored bitmap in the photo switcher, in
 * that order.
 */
package com.tencent.qzone;

import android.graphics.Bitmap;

class ShowBitmapTask implements Runnable {
    final QZoneSinglePhotoActivity activity;
    final Bitmap bitmap;

    ShowBitmapTask(QZoneSinglePhotoActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.onPhotoLoaded();
        activity.photoSwitcher.showBitmap(bitmap);
    }
}
