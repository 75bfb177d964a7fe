package com.tencent.qzone.datamodel.resmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.tencent.qzone.datamodel.cache.CacheManager;

/**
 * Waits for one url and shows its bitmap in an ImageView, on the main thread. The bitmap is set
 * only when the view's tag still holds that url, since a recycled list row may show another one.
 */
class ImageViewLoadNotifier implements ResNotifier, Runnable {
    private final Handler handler;
    private final String url;
    private final boolean isMemCache;
    private final ImageView imageView;

    ImageViewLoadNotifier(Context context, String url, boolean isMemCache, ImageView imageView) {
        this.handler = new Handler(context.getMainLooper());
        this.url = url;
        this.isMemCache = isMemCache;
        this.imageView = imageView;
    }

    public void onError(ResTask rt, Exception e) {
        // Every notifier hears every task; only this url's failure ends the wait.
        if (rt != null && url.equals(rt.getUrl())) {
            ResLoader.getInstance().removeNotifier(this);
        }
    }

    public boolean onComplete(ResTask rt) {
        if (!url.equals(rt.getUrl())) {
            return false;
        }
        ResLoader.getInstance().removeNotifier(this);
        handler.post(this);
        return true;
    }

    public void run() {
        if (url.equals(imageView.getTag())) {
            Bitmap bitmap = CacheManager.loadBitmap(url, isMemCache);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
