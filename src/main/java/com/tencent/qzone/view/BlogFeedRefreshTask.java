/*
 * Timer task that posts an empty message with what 3002 to the blog feed view's handler when it
 * fires.
 */
package com.tencent.qzone.view;

import java.util.TimerTask;

class BlogFeedRefreshTask extends TimerTask
{
    final QZoneBlogFeedView feedView;
    
    BlogFeedRefreshTask(QZoneBlogFeedView feedview)
    {
        feedView = feedview;
    }

    public void run()
    {
    	feedView.handler.sendEmptyMessage(3002);
    }
}
