/*
 * Waits for the resource loader to finish the feed image whose URL it holds. On completion it
 * posts a task that shows the image to the comment view activity's UI thread and unregisters
 * itself; on an error for that same URL it only unregisters.
 */
package com.tencent.qzone.view;

import android.app.Activity;

import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;

class FeedImageLoadNotifier
    implements ResNotifier
{
	final QZoneFeedCommentView feedView;
	final String text;
            
    FeedImageLoadNotifier(QZoneFeedCommentView qzonefeedcommentview, String s)
    {
    	feedView = qzonefeedcommentview;
        text = s;
    }

    @Override
    public void onError(ResTask restask, Exception exception)
    {
        if (restask != null && text.equals(restask.getUrl()))
            ResLoader.getInstance().removeNotifier(this);
    }

    @Override
    public boolean onComplete(ResTask restask)
    {
        ((Activity)feedView.context).runOnUiThread(new FeedImageSetTask(this));
        ResLoader.getInstance().removeNotifier(this);
        return true;
    }
}
