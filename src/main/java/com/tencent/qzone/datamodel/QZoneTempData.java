package com.tencent.qzone.datamodel;

import cannon.MessageFeed;
import cannon.PhotoCommentFeed;

/**
 * Static fields shared app-wide; selectedIndex is -1 until set.
 */
public class QZoneTempData
{
   public static MessageFeed messageFeed;
   public static int selectedIndex = -1;
   public static String pendingText;

   public static PhotoCommentFeed photoCommentFeed;
}
