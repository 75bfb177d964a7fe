/*
 * Posts an empty message with what 2006 to the feed list view's handler whenever a touch ends with
 * ACTION_UP, and returns false so the list still handles the touch.
 */
package com.tencent.qzone.view;

import android.view.MotionEvent;
import android.view.View;

 class FeedListTouchListener
    implements android.view.View.OnTouchListener
{
	 final QZoneFeedListView listView;
    
    FeedListTouchListener(QZoneFeedListView qzonefeedlistview)
    {
    	listView = qzonefeedlistview;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == 1)
        	listView.handler.sendEmptyMessage(2006);
        return false;
    }
}
