/*
 * Acts on a tapped comment only when the comment view's current type is 307: the row's owner,
 * mood, comment and time fields go into a Bundle, the handler is asked to shift to the view named
 * moodcommentreplyview, and a progress indicator with the sending-comment text is shown. Under any
 * other type a tap does nothing.
 */
package com.tencent.qzone.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;

class FeedCommentItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final QZoneFeedCommentView feedView;
    
    FeedCommentItemClickListener(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // A position below zero or greater than the list's count ends the click before the adapter
        // is asked for an item.
        if(position < 0 || position > feedView.listView.getCount())
            return;
        FeedCommentData feedcommentdata = (FeedCommentData)feedView.listView.getAdapter().getItem(position);
        if(feedcommentdata == null)
            return;
        switch(feedView.currentType)
        {
        case 307:
        {
            Bundle bundle = new Bundle();
            bundle.putLong("buid", feedcommentdata.ownerUin);
            bundle.putString("moodid", feedcommentdata.moodId);
            bundle.putLong("cmtuin", feedcommentdata.commentUin);
            bundle.putString("cmtid", feedcommentdata.commentId);
            bundle.putString("MOOD_TEXT", feedcommentdata.moodText);
            bundle.putString("MOOD_USERNAME", feedcommentdata.userName);
            bundle.putInt("MOOD_TIME", feedcommentdata.moodTime);
            bundle.putBoolean("isfromfeedlist", false);
            (new QZoneShiftViewCMD("moodcommentreplyview", bundle, feedView.handler, false)).sendShiftView();
            (new QZonePrograssCMD(feedView.handler, true, feedView.getString(R.string.qzone_sending_comment))).sendProgress();
            break;
        }

        default:
            break;
        }
    }
}
