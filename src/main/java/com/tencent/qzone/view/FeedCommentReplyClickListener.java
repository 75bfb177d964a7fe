/*
 * Sends what the user typed in the feed comment view. After the click is reported and the input
 * normalized, an empty result ends the click; otherwise a progress indicator is shown, the text is
 * routed by the view's current type to the mood, message or blog data model, and the input is
 * cleared with the soft keyboard hidden.
 */
package com.tencent.qzone.view;

import android.view.View;

import com.tencent.log.UploadDataHandle;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.util.StringUtil;

class FeedCommentReplyClickListener
    implements android.view.View.OnClickListener
{

    final QZoneFeedCommentView feedView;
    
    FeedCommentReplyClickListener(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }

    public void onClick(View view)
    {
    	UploadDataHandle.checkReport("reply_feed", false);
        String string = StringUtil.normalizeSpaces(feedView.inputEdit.getText().toString());
        if(string == null || string.length() == 0)
            return;
        // Type 307 shows the sending-reply text; every other type shows the sending-comment text.
        if(feedView.currentType == 307)
            (new QZonePrograssCMD(feedView.handler, true, feedView.getString(R.string.qzone_sending_reply))).sendProgress();
        else
            (new QZonePrograssCMD(feedView.handler, true, feedView.getString(R.string.qzone_sending_comment))).sendProgress();
        switch(feedView.currentType)
        {
        default:
            break;

        case 307:
            feedView.moodData.requestAddComment(feedView.moodId, feedView.currentUin, string);
            break;

        case 309:
            feedView.messageData.sendReply(feedView.spaceUin, feedView.msgId, string);
            break;

        case 3032:
            feedView.blogData.addCommentReply(feedView.blogUin, feedView.blogCmtId, feedView.blogId, string);
            break;

        case 3034:
            feedView.moodData.requestAddReply(feedView.moodKey, feedView.moodUin, feedView.commentId, feedView.commentUin, string);
            break;
        }
        // Clearing runs for every type that got this far, including one that matched no case
        // above.
        feedView.inputEdit.setText(null);
        feedView.inputMethodManager.hideSoftInputFromWindow(feedView.inputEdit.getWindowToken(), 0);
    }
}
