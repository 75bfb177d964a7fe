package com.tencent.qzone.datamodel;

import cannon.MessageFeed;
import cannon.PhotoCommentFeed;

/**
 * Static fields shared app-wide; g_feed_index is -1 until set.
 */
public class QZoneTempData
{
   public static MessageFeed g_feed;
   public static int g_feed_index = -1;
   public static String pendingText;

   public static PhotoCommentFeed photoCommentFeed;
}
