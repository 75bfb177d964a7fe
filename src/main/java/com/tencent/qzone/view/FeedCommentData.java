/*
 * Plain holder for one comment row's fields, read by the comment adapter to draw a row and by the
 * item click listener to build a reply request.
 */
package com.tencent.qzone.view;

class FeedCommentData
{
    final QZoneFeedCommentView feedView;
    protected String commentId;
    String replyContent;
    String nickName;
    String userName;
    long portraitUin;
    long commentUin;
    long ownerUin;
    String moodId;
    String moodText;
    int moodTime;
    
    FeedCommentData(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }
}
