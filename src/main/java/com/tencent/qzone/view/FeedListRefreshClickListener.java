/*
 * Click listener that asks the feed list view to show its header, then reports the click under
 * feed_refresh.
 */
package com.tencent.qzone.view;

import android.view.View;

import com.tencent.log.UploadDataHandle;

class FeedListRefreshClickListener
    implements android.view.View.OnClickListener
{

    final QZoneFeedListView listView;
    
    FeedListRefreshClickListener(QZoneFeedListView qzonefeedlistview)
    {
        listView = qzonefeedlistview;
    }

    public void onClick(View view)
    {
        listView.showHeader();
        UploadDataHandle.checkReport("feed_refresh", false);
    }
}
