/*
 * Hides the soft keyboard on any touch of the attached view and returns false, so the touch still
 * reaches the view's normal handling.
 */
package com.tencent.qzone.view;

import android.view.MotionEvent;
import android.view.View;

class FeedCommentTouchListener
    implements android.view.View.OnTouchListener
{

    final QZoneFeedCommentView feedView;
    
    FeedCommentTouchListener(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        feedView.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }
}
