/*
 * Thread whose only work is to call the feed list view's resetFeedState off the calling thread.
 */
package com.tencent.qzone.view;

 class FeedListLoaderThread extends Thread
{
	 final QZoneFeedListView listView;
    
    FeedListLoaderThread(QZoneFeedListView qzonefeedlistview)
    {
    	listView = qzonefeedlistview;
    }

    public void run()
    {
    	listView.resetFeedState();
    }
}
