/*
 * Turns a tap on a blog comment row into two handler commands: the row's blog and comment fields
 * are copied into a Bundle, the feed view's handler is asked to shift to the view named
 * blogcommentview, and then a progress indicator with the sending-comment text is shown.
 */
package com.tencent.qzone.view;

import android.os.Bundle;
import android.view.View;

import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;

class BlogCommentClickListener
    implements View.OnClickListener
{

	/**
	 * The row whose public fields are read at click time; it is set once in the constructor.
	 */
	final BlogCommentItemView commentItem;
    
    BlogCommentClickListener(BlogCommentItemView blogcommentitemview)
    {
    	commentItem = blogcommentitemview;
    }

    public void onClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("bloguin", commentItem.blogUin);
        bundle.putInt("blogid", commentItem.blogId);
        bundle.putInt("blogcmtid", commentItem.commentId);
        bundle.putString("blogcmtnick", commentItem.commentNick);
        bundle.putString("blogcmt", commentItem.commentText);
        bundle.putInt("blogcmtpubdate", commentItem.commentPubDate);
        bundle.putLong("blogcmtuin", commentItem.commentUin);
        bundle.putBoolean("isfromfeedlist", false);
        (new QZoneShiftViewCMD("blogcommentview", bundle, commentItem.feedView.handler, false)).sendShiftView();
        (new QZonePrograssCMD(commentItem.feedView.handler, true, commentItem.feedView.getString(R.string.qzone_sending_comment))).sendProgress();
    }
}
