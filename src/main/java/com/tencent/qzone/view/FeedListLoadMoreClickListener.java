/*
 * Click listener that posts an empty message with what 2004 to the feed list view's handler.
 */
package com.tencent.qzone.view;

import android.view.View;

 class FeedListLoadMoreClickListener 
    implements android.view.View.OnClickListener
{
	 final QZoneFeedListView listView;
    
    FeedListLoadMoreClickListener(QZoneFeedListView qzonefeedlistview)
    {
    	listView = qzonefeedlistview;
    }

    public void onClick(View view)
    {
    	listView.handler.sendEmptyMessage(2004);
    }
}
