package com.tencent.qzone.view;

import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;

/**
 * One row of the feed list, built by QZoneFeedListView.toFeed from a server feed and shown by
 * FeedItemView. type selects which of the fields below are filled.
 */
public class Feed {
    public int type;
    public String feedKey;
    public int pubDate;
    public String userName;
    public long uin;
    public String source;

    // blog
    public String title;
    public String summary;
    public int blogId;
    public long authorId;
    public String authorName;
    public int commentCount;
    public String blogTitle;

    // guest book message
    public String message;
    public int replyTime;
    public String replyContent;
    public long messageUin;
    public String messageUserName;
    public MessageFeed messageFeed;

    // mood
    public String moodContent;
    public long moodAuthorUin;
    public String moodId;
    public String moodText;
    public String commentText;
    public long moodOwnerUin;
    public String moodUserName;
    public String ownerName;
    public MoodFeed moodFeed;
    public String pictureUrl;

    // photo
    public String photoUrl;
    public String photoId;
    public String albumId;
    public long albumUin;
    public PhotoCommentFeed photoCommentFeed;
    public String photoComment;
    public long commenterUin;
    public String photoReplyContent;
    public String photoReplyNick;

    // blog comment
    public String commentReplyContent;
    public String commentReplyNick;
    public CommentFeed commentFeed;
}
