/*
 * Captures the view, bitmap and animate flag at construction, so setImageRotateBitmap can be
 * posted and run later with those values.
 */
package com.tencent.qq.widget;

class SetBitmapRunnable implements Runnable {
    final ImageViewTouchBase touchBase;
    final RotateBitmap bitmap;
    final boolean animate;

    SetBitmapRunnable(ImageViewTouchBase imageviewtouchbase,
                      RotateBitmap rotatebitmap, boolean flag) {
        touchBase = imageviewtouchbase;
        bitmap = rotatebitmap;
        animate = flag;
    }

    @Override
    public void run() {
        touchBase.setImageRotateBitmap(bitmap, animate);
    }
}
