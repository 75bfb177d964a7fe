/*
 * Sends a typed blog comment: the click is reported, the input text is normalized, and if anything
 * is left a progress indicator is shown, the comment goes to the blog data model for the view's
 * author and blog, the input is cleared and the soft keyboard hidden.
 */
package com.tencent.qzone.view;

import android.view.View;

import com.tencent.log.UploadDataHandle;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.util.StringUtil;

class BlogFeedReplyClickListener implements View.OnClickListener
{
    final QZoneBlogFeedView feedView;
    
    BlogFeedReplyClickListener(QZoneBlogFeedView feedview)
    {
        feedView = feedview;
    }

    public void onClick(View view)
    {
    	UploadDataHandle.checkReport("reply_feed", false);
        String string = StringUtil.normalizeSpaces(feedView.commentInput.getText().toString());
        if(string != null && string.length() != 0)
        {
            (new QZonePrograssCMD(feedView.handler, true, feedView.getString(R.string.qzone_sending_comment))).sendProgress();
            feedView.blogData.addComment(feedView.authorId, feedView.blogId, string);
            feedView.commentInput.setText(null);
            feedView.inputMethodManager.hideSoftInputFromWindow(feedView.commentInput.getWindowToken(), 0);
        }
    }
}
