/*
 * Timer task that, when it fires, sends a progress command with the flag false and empty text to
 * the blog feed view's handler.
 */
package com.tencent.qzone.view;

import com.tencent.qzone.command.QZonePrograssCMD;

import java.util.TimerTask;

class BlogFeedProgressTask extends TimerTask
{
    final QZoneBlogFeedView feedView;
    
    BlogFeedProgressTask(QZoneBlogFeedView feedview)
    {
        feedView = feedview;
    }

    public void run()
    {
        (new QZonePrograssCMD(feedView.handler, false, "")).sendProgress();
    }
}
