package com.tencent.qzone;

import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.view.QZoneAlbumView;
import com.tencent.qzone.view.QZoneBlogFeedView;
import com.tencent.qzone.view.QZoneFeedCommentView;
import com.tencent.qzone.view.QZoneFeedListView;

/**
 * All application constants should be grabbed from there.
 */
public class QZoneContant {

    // placeholder key bytes
    public static final byte[] encodedBytes = {0, 0, 0, 0,
                   0, 0, 0, 0,
                   0, 0, 0, 0,
                   0, 0, 0, 0
        };

    //layout
    public static int screenWidth = 0;
    /**
     * The screen and text sizes are written by QZoneBaseActivity.initialize and stay 0 until it
     * runs.
     */
    public static int screenHeight = 0;
    public static int bodyTextSize = 0;
    public static int titleTextSize = 0;

    //view
    public static final String feedListViewClassName = QZoneFeedListView.class.getName();
    public static final String albumViewClassName = QZoneAlbumView.class.getName();
    public static final String feedCommentViewClassName = QZoneFeedCommentView.class.getName();
    /**
     * The action name is the comment view's class name with "Message" appended.
     */
    public static final String feedCommentMessageAction = QZoneFeedCommentView.class.getName()+"Message";
    public static final String blogFeedViewClassName = QZoneBlogFeedView.class.getName();

    /**
     * View names QZoneActivity.showView switches on. goBack shows the view under it by its class
     * name, so each name equals its view's class name; the reply view shares the comment view's
     * class and goes by the message action name.
     */
    public static final String FEED_LIST_VIEW = feedListViewClassName;
    public static final String ALBUM_VIEW = albumViewClassName;
    public static final String BLOG_FEED_VIEW = blogFeedViewClassName;
    public static final String FEED_COMMENT_VIEW = feedCommentViewClassName;
    public static final String FEED_REPLY_VIEW = feedCommentMessageAction;
    /** A blog opened from the feed list is shown by the blog view. */
    public static final String BLOG_DETAIL_VIEW = BLOG_FEED_VIEW;
    /** A mood opened from the feed list is shown by the comment view as a mood (307). */
    public static final String MOOD_DETAIL_VIEW = FEED_COMMENT_VIEW;
    /**
     * A guest-book message opened from the feed list is shown by the comment view as a message
     * (309), which reads the msgid, spaceUin and messageuin the feed list sends.
     */
    public static final String MESSAGE_DETAIL_VIEW = FEED_REPLY_VIEW;

    /**
     * This reads QZoneCheckData, whose uin hasValidCheckData overwrites with the logged-in uin.
     */
    public static long getUin(){
        return QZoneCheckData.getInstance().getUin();
    }
}
