/*
 * Timer task that posts an empty message with what 2003 to the feed comment view's handler when it
 * fires.
 */
package com.tencent.qzone.view;

import java.util.TimerTask;

class FeedCommentRefreshTask extends TimerTask
{
	final QZoneFeedCommentView feedView;
    
    FeedCommentRefreshTask(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }

    public void run()
    {
    	feedView.handler.sendEmptyMessage(2003);
    }
}
