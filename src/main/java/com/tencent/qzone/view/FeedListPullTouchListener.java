/*
 * Drives pull-down refresh on the feed list. A down event records where the gesture started and
 * whether the first row is visible; an up event more than 60 pixels below that start, begun at the
 * top, shows the header with icon, last-refresh text and an optional skin style, and an upward
 * gesture hides it. Up and cancel clear the state, and false is always returned so the list keeps
 * scrolling.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qq.SkinActivity;
import com.tencent.qzone.view.util.DateUtil;

import java.util.Date;

class FeedListPullTouchListener
    implements android.view.View.OnTouchListener
{

    /**
     * Start Y of the current gesture, or -1 when no gesture is in progress.
     */
    float touchDownY;
    boolean atTop;
    final QZoneFeedListView listView;
    
    FeedListPullTouchListener(QZoneFeedListView qzonefeedlistview)
    {
        listView = qzonefeedlistview;
        touchDownY = -1F;
        atTop = false;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        int action = motionevent.getAction();
        int firstVisible = listView.feedListView.getFirstVisiblePosition();
        listView.feedListView.getLastVisiblePosition();
        listView.feedListView.getTop();
        float y = motionevent.getY();
        switch(action)
        {
        case 0:
            // Only the first down of a gesture sets the start. Up and cancel reset it to -1.
            if(touchDownY == -1F)
                touchDownY = y;
            if(firstVisible == 0)
                atTop = true;
            break;

        case 1:
        {
            // Example: down at y 100 and up at y 180 gives 80, above the 60 threshold, so the
            // header shows if the list was at the top.
            float distance = y - touchDownY;
            // Pulled down far enough from the top of the list: show the refresh header
            if(atTop && distance > 60F)
            {
                listView.headerLayout.setVisibility(0);
                listView.loadingIcon.setImageDrawable(listView.iconDrawable);
                listView.loadingBar.setVisibility(8);
                // A lastRefreshTime of -1 selects the fixed text; any other value is formatted as
                // a relative time after the prefix.
                if(listView.lastRefreshTime == -1L)
                    listView.statusText.setText("\u8FD8\u6CA1\u6709\u66F4\u65B0");
                else
                    listView.statusText.setText((new StringBuilder("\u4E0A\u6B21\u5237\u65B0\uFF1A")).append(DateUtil.formatRelativeTime(new Date(listView.lastRefreshTime))).toString());
                listView.loadingIcon.setVisibility(0);
                listView.statusText.setVisibility(0);
                boolean styleFound = false;
                int styleId;
                // Any failure to reach the skin context or to resolve the style leaves styleFound
                // false, so the status text stays unstyled.
                try
                {
                    Context context = ((SkinActivity)listView.activity).getSkinContext();
                    styleId = context.getResources().getIdentifier("FeedUpadteText", "style", ((SkinActivity)listView.activity).getSkinContext().getPackageName());
                    styleFound = true;
                }
                catch(Exception exception)
                {
                    styleId = 0;
                }
                if(styleFound)
                {
                    String s = (String)listView.statusText.getText();
                    SpannableString spannablestring = new SpannableString(s);
                    TextAppearanceSpan textappearancespan = new TextAppearanceSpan(((SkinActivity)listView.activity).getSkinContext(), styleId);
                    // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; the span covers the whole status
                    // string.
                    spannablestring.setSpan(textappearancespan, 0, s.length(), 33);
                    listView.statusText.setText(spannablestring);
                }
            }
            // A gesture that ended above its start hides a shown header, unless headerVisible is
            // set.
            if(distance < 0.0F && !listView.headerVisible && listView.headerLayout.getVisibility() == 0)
                listView.headerLayout.setVisibility(8);
            touchDownY = -1F;
            atTop = false;
            break;
        }

        // 3 is ACTION_CANCEL: the gesture ended without an up, so clear its start.
        case 3:
            touchDownY = -1F;
            atTop = false;
            break;

        default:
            break;
        }
        return false;
    }

}
