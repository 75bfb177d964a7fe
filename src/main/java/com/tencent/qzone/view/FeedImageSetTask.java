/*
 * Runs on the UI thread after the feed image loads: it takes the bitmap for the notifier's URL
 * from the resource loader and shows it in the loaded-image view, made visible and with its bounds
 * adjusted to the bitmap's aspect ratio.
 */
package com.tencent.qzone.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.qzone.datamodel.resmodel.ResLoader;

class FeedImageSetTask
    implements Runnable
{
    final FeedImageLoadNotifier notifier;
    
    FeedImageSetTask(FeedImageLoadNotifier feedimageloadnotifier)
    {
        notifier = feedimageloadnotifier;
    }

    public void run()
    {
        Bitmap bitmap = ResLoader.getInstance().getImage(notifier.text);
        ((ImageView)notifier.feedView.rootView.findViewById(R.id.feed_image_loaded)).setVisibility(0);
        ((ImageView)notifier.feedView.rootView.findViewById(R.id.feed_image_loaded)).setAdjustViewBounds(true);
        ((ImageView)notifier.feedView.rootView.findViewById(R.id.feed_image_loaded)).setImageBitmap(bitmap);
    }
}
