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
     * This reads QZoneCheckData, whose uin hasValidCheckData overwrites with the logged-in uin.
     */
    public static long getUin(){
        return QZoneCheckData.instance().getUin();
    }
}
