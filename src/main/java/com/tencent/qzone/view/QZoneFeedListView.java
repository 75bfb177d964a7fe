/*
 * Turns raw feed records from the shared QZoneFeedData singleton into display rows, shows them in
 * a two-group expandable list, and turns a tapped row into a request for a detail screen. The
 * constructor inflates the layout, wires the list in initListView and registers this view's
 * handler as the data source's listener. Data then comes back through handleMessage, which refills
 * primaryFeeds and secondaryFeeds with fillFeeds and toFeed and notifies the shared adapter.
 * release and showHeader start a refresh by requesting both lists again, and the refreshing,
 * pending and checking flags keep message 10000 from showing the pull header while that work runs.
 * openFeed packs a row's fields into a Bundle and either sends a view-shift command or posts a
 * coded Message on the handler.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.CommentReply;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.PhotoCmt;
import cannon.PhotoCommentFeed;
import cannon.PhotoReply;
import cannon.PhotoUploadFeed;

import com.tencent.log.UploadDataHandle;
import com.tencent.qq.SkinActivity;
import com.tencent.qzone.QZoneBaseActivity;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneTempData;
import com.tencent.qzone.datamodel.QZoneViewFeed;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.view.model.ProfileModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

//包：com.tencent.qzone.view
//文件：QZoneFeedListView.java
public class QZoneFeedListView extends QZoneBaseView {
	/**
	 * Both row lists are passed to the adapter by reference in the constructor and are only
	 * refilled in place, so the adapter sees new rows after notifyDataSetChanged without being
	 * rebuilt. This one is filled from getCachedFriendFeeds().
	 */
	final List secondaryFeeds = new ArrayList();
	/**
	 * Filled from getCachedFeeds(), either on a bundle-less first message or on refresh type 323.
	 */
	final List primaryFeeds = new ArrayList();
    FeedExpandableAdapter adapter;//适配器
    private View.OnTouchListener listTouchListener = new FeedListPullTouchListener(this);
    public boolean headerVisible = false;
    /**
     * Attached to headerLayout in initListView, so it handles taps on the pull-to-refresh header
     * itself.
     */
    private View.OnClickListener headerClickListener = new FeedListRefreshClickListener(this);
    /**
     * Attached to the feed_refresh view in initListView, not to the header.
     */
    private View.OnClickListener refreshClickListener = new FeedListLoadMoreClickListener(this);
    private ExpandableListView.OnChildClickListener childClickListener = new FeedChildClickListener(this);
	
    /**
     * refreshing is set by release and checking by checkAndLoad, and handleMessage clears all
     * three flags once data is shown. While any of them is true, message 10000 leaves the header
     * hidden.
     */
    public boolean refreshing;    //是否在刷新
    public boolean pending;
    public boolean checking;
	
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:hh:MM:ss");//日期格式化
    LayoutInflater inflater;//布局管理器
    private String imageUrl;//图片地址
    ViewGroup rootView;//根节点
    ExpandableListView feedListView;//列表
    Context activityContext;
    LinearLayout headerLayout;//头部下拉刷新的布局
    View headerView;
    TextView statusText;//头部下拉刷新的文字提示
    ImageView loadingIcon;//头部下拉刷新的箭头图标
    Drawable iconDrawable;//头部下拉刷新的箭头图标
    ImageView topButton;//顶部的按钮
    ProgressBar loadingBar;//提示正在刷新的圈
    static final String[] tabNames = new String[] { "说说", "好友", "状态" };//列表标签
	
    boolean dirty;
    /**
     * Stays true until handleMessage first expands a non-empty group, so the automatic expansion
     * happens at most once per instance.
     */
    private boolean firstLoad = true;
    GestureDetector gestureDetector;
    
    /**
     * Milliseconds since the epoch, stamped each time handleMessage finishes showing data.
     */
    long lastRefreshTime;
	
    /**
     * Order matters here: rootView must be inflated and the adapter built before init(), because
     * initListView looks up views in rootView and sets the adapter on the list. Only after that is
     * the handler registered as the data listener, so replies cannot reach an unwired view. The
     * result of hasValidCheckData is discarded.
     */
    public QZoneFeedListView(Context context, Handler handle) {//构造函数
        super(context, handle);
        gestureDetector = null;
        refreshing = false;
        pending = false;
        checking = false;
        activityContext = context;
        inflater = LayoutInflater.from(context);
        rootView = (ViewGroup)inflater.inflate(R.layout.qzone_feed_list, null);
        adapter = new FeedExpandableAdapter(this, primaryFeeds, secondaryFeeds);
        dirty = false;
        init();
        QZoneFeedData.getInstance().listener = handler;
        QZoneBaseActivity.hasValidCheckData();
    }
    /**
     * Converts each QZoneViewFeed in list into a Feed and appends it to list2, dropping records
     * for which toFeed returns null. A null or empty source leaves list2 untouched, so the old
     * rows stay on screen rather than the group going blank. A non-empty source always clears
     * list2 first, so there are never duplicates from an earlier fill.
     */
    final void fillFeeds(List list, List list2) {
        if (list != null && list.size() > 0) {
            list2.clear();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                QZoneViewFeed viewFeed = (QZoneViewFeed)iterator.next();
                Feed feed = toFeed(viewFeed);
                if (feed == null) continue;
                list2.add(feed);
            }
        }
    }
    /**
     * Kept as the single setup entry point called by the constructor.
     */
    private void init() {
        initListView();
    }
    @Override
    public void load() {
        activityContext = null;
        if (feedListView != null) {
            feedListView.removeAllViewsInLayout();
            feedListView.setAdapter((FeedExpandableAdapter)null);
            feedListView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * A null bundle keeps the previous URL. A bundle without the key overwrites it with null.
     */
    void readImageUrl(Bundle bundle) {
        if (bundle != null) {
            imageUrl = bundle.getString("imageurl");
        }
    }
    /**
     * Builds one display row from whichever payload the record carries, checked in a fixed order:
     * blog, message, mood, mood feed, photo upload, photo comment, comment. Only the first
     * non-null payload is used. Common fields are copied first and may be overwritten by a branch.
     * The result is null when a reply-based row finds only replies by the current user. Payload
     * kinds with no matching sub-case keep only the common fields, and their type is left at
     * Feed's default.
     */
    public Feed toFeed(QZoneViewFeed qzonefeed) {
        BlogFeed blogfeed = qzonefeed.getBlogFeed();
        MessageFeed messagefeed = qzonefeed.getMessageFeed();
        MoodFeed moodfeed = qzonefeed.getMoodFeed();
        PhotoUploadFeed photouploadfeed = qzonefeed.getPhotoUploadFeed();
        PhotoCommentFeed photocommentfeed = qzonefeed.getPhotoCommentFeed();
        CommentFeed commentfeed = qzonefeed.getCommentFeed();
        Mood mood = qzonefeed.getMood();
        Feed feed = new Feed();
        feed.feedKey = qzonefeed.feedKey;
        feed.pubDate = qzonefeed.getPubDate();
        feed.userName = qzonefeed.getUserName();
        feed.uin = qzonefeed.getUin();
        feed.source = qzonefeed.getSource();
        if (blogfeed != null) {
            // Maps the blog payload's type to a row type: 0 to 0, 1 to 11, 2 to 9, 3 to 8. Any
            // other value leaves feed.type unchanged. openFeed sends 0, 8, 9 and 11 to the same
            // blog detail screen.
            switch (blogfeed.type) {
                case 0:
                    feed.type = 0;
                    break;
                case 1:
                    feed.type = 11;
                    break;
                case 2:
                    feed.type = 9;
                    break;
                case 3:
                    feed.type = 8;
                    break;
                default:
                    break;
            }
            feed.title = blogfeed.title;
            feed.summary = blogfeed.summary;
            feed.blogId = blogfeed.blogId;
            feed.authorId = qzonefeed.getUin();
            feed.authorName = blogfeed.authorName;
            feed.commentCount = blogfeed.cmtNum;
        } else if (messagefeed != null) {
        	// Type 0 is a plain message (row type 12) and uses the message's own pubdate. Every
        	// other type becomes a reply row (type 2).
        	if (messagefeed.type == 0) {
                feed.type = 12;
                feed.message = messagefeed.message;
                feed.pubDate = messagefeed.pubdate;
        	} else {
                feed.type = 2;
                ArrayList replies = messagefeed.replylist;
                if (replies != null && replies.size() > 0) {
                    //从后往前找最近一条不是自己发的回复
                    MessageReply messagereply = null;
                    // Scans from the newest end. For example, with replies [A uin 5, B self, C
                    // self], indexes 2 and 1 are skipped and A is chosen, so the row names A as
                    // the actor.
                    for (int index = replies.size() - 1; index >= 0; index--) {
                        MessageReply candidate = (MessageReply)replies.get(index);
                        if (candidate.uin != QZoneCheckData.getInstance().getUin()) {
                            messagereply = candidate;
                            break;
                        }
                    }
                    // Every reply is by the current user, so there is nothing to show and the
                    // record is dropped by fillFeeds. If the reply list is null or empty, the row
                    // is kept as type 2 without reply fields.
                    if (messagereply == null) {
                        return null;
                    }
                    feed.replyTime = messagereply.pubdate;
                    feed.replyContent = messagereply.content;
                    feed.message = messagefeed.message;
                    // The message owner shown on the row is the current user, while uin and
                    // userName are switched to the replier.
                    feed.messageUin = QZoneCheckData.getInstance().getUin();
                    feed.messageUserName = ProfileModel.getSelfName();
                    feed.userName = messagereply.nickname;
                    feed.uin = messagereply.uin;
                }
        	}
            // Stored for every message row, because openFeed reads msgid and uin from it for both
            // type 12 and type 2.
            feed.messageFeed = messagefeed;
        } else if (mood != null) {
            // A direct Mood payload becomes a type 1 row, the same type openFeed uses for mood
            // details.
            feed.type = 1;
            feed.userName = mood.nickname;
            feed.moodContent = mood.content;
            feed.moodAuthorUin = mood.uin;
            feed.moodId = mood.moodId;
            feed.commentCount = mood.replyCount;
        } else if (moodfeed != null) {
        	// Mood feed type 1 splits on act: 0 gives a type 5 row with the comment text, and any
        	// other value gives a type 6 reply row that keeps the whole mood feed, because
        	// openFeed reads cmtUin, cmtId and cmtTime from it.
        	if (moodfeed.type == 1) {
                if (moodfeed.act == 0) {
                    feed.type = 5;
                    feed.moodText = moodfeed.mood;
                    feed.moodAuthorUin = qzonefeed.getUin();
                    feed.moodId = moodfeed.moodId;
                    feed.commentCount = moodfeed.cmtNum;
                    feed.commentText = moodfeed.cmt;
                    feed.authorId = moodfeed.moodUin;
                } else {
                    feed.type = 6;
                    feed.moodText = moodfeed.cmt;
                    feed.moodAuthorUin = qzonefeed.getUin();
                    feed.moodId = moodfeed.moodId;
                    feed.moodOwnerUin = moodfeed.moodUin;
                    feed.moodUserName = moodfeed.moodNick;
                    feed.commentCount = moodfeed.cmtNum;
                    feed.ownerName = moodfeed.cmtNick;
                    feed.moodContent = moodfeed.mood;
                    feed.moodFeed = moodfeed;
                    ArrayList moodReplies = moodfeed.replyList;
                    int replyCount = moodReplies == null ? 0 : moodReplies.size();
                    long selfUin = QZoneCheckData.getInstance().getUin();
                    //从后往前找最近一条不是自己发的回复
                    Mood lastReply = null;
                    if (moodReplies.size() > 0) {
                        for (int index = replyCount - 1; index >= 0; index--) {
                            Mood candidate = (Mood)moodReplies.get(index);
                            if (candidate.uin != selfUin) {
                                lastReply = candidate;
                                break;
                            }
                        }
                    }
                    // With no reply from another user the row is discarded by returning null, the
                    // same rule as for message replies.
                    if (lastReply != null) {
                        feed.userName = lastReply.nickname;
                        feed.uin = lastReply.uin;
                        feed.commentText = lastReply.content;
                        feed.authorId = moodfeed.moodUin;
                    } else {
                        feed = null;
                    }
                }
        	} else if (moodfeed.type == 0) {
                feed.type = 1;
                feed.moodContent = moodfeed.mood;
                feed.moodAuthorUin = qzonefeed.getUin();
                feed.moodId = moodfeed.moodId;
                feed.commentCount = moodfeed.cmtNum;
                feed.pictureUrl = moodfeed.url1;
			}
        } else if (photouploadfeed != null) {
            // A photo upload row (type 3). openFeed sends it with message code 646464 rather than
            // a view-shift command.
            feed.type = 3;
            feed.photoUrl = photouploadfeed.photoUrl;
            feed.photoId = photouploadfeed.photoId;
            feed.albumId = photouploadfeed.albumId;
        } else if (photocommentfeed != null) {
            ArrayList photoReplies = photocommentfeed.replyList;
            // When the reply list is null or empty, no branch below runs and the row keeps only
            // the common fields with the default type.
            if (photoReplies != null && photoReplies.size() > 0) {
                int replyCount = photoReplies.size();
                long selfUin = QZoneCheckData.getInstance().getUin();
                //从后往前找最近一条不是自己发的回复
                CommentReply commentreply = null;
                for (int index = replyCount - 1; index >= 0; index--) {
                    CommentReply candidate = (CommentReply)photoReplies.get(index);
                    if (candidate.uin != selfUin) {
                        commentreply = candidate;
                        break;
                    }
                }
                // A reply counts only if it is not the current user's and has a positive uin. Such
                // a reply gives a type 41 row dated by that reply. Otherwise the row falls back to
                // type 4, which shows the original comment.
                if (commentreply != null && commentreply.uin > 0L) {
                    feed.uin = commentreply.uin;
                    feed.userName = commentreply.nickname;
                    feed.type = 41;
                    feed.photoCommentFeed = photocommentfeed;
                    feed.photoId = photocommentfeed.photoId;
                    feed.albumId = photocommentfeed.albumId;
                    feed.albumUin = photocommentfeed.albumUin;
                    feed.photoUrl = photocommentfeed.photoUrl;
                    feed.photoComment = photocommentfeed.comment;
                    feed.commenterUin = photocommentfeed.cmtUin;
                    feed.photoReplyContent = commentreply.content;
                    feed.pubDate = commentreply.pubdate;
                    feed.photoReplyNick = commentreply.nickname;
                    return feed;
                }
                feed.type = 4;
                feed.albumUin = photocommentfeed.albumUin;
                feed.photoId = photocommentfeed.photoId;
                feed.albumId = photocommentfeed.albumId;
                feed.photoUrl = photocommentfeed.photoUrl;
                feed.commentText = photocommentfeed.comment;
                return feed;
            }
        } else if (commentfeed != null) {
        	// Comment type 0 is a blog comment row (type 7). Any other type becomes a type 10
        	// reply row.
        	if (commentfeed.type == 0) {
                feed.type = 7;
                // An empty or null comment with an attached image shows the placeholder text. If
                // both are empty, commentText stays unset.
                if (commentfeed.comment == null || commentfeed.comment.length() <= 0) {
                	if (commentfeed.cmtimg != null &&
                            commentfeed.cmtimg.length() > 0)
                        feed.commentText = "[图片]";
                } else {
                    feed.commentText = commentfeed.comment;
                }
                feed.blogTitle = commentfeed.title;
                feed.commentCount = commentfeed.replynum;
                feed.blogId = commentfeed.blogid;
                feed.authorId = commentfeed.uin;
			} else {
				feed.type = 10;
				feed.commentFeed = commentfeed;
	            ArrayList commentReplies = commentfeed.replylist;
	            int replyCount = commentReplies == null ? 0 : commentReplies.size();
	            long selfUin = QZoneCheckData.getInstance().getUin();
	            //从后往前找最近一条不是自己发的回复
	            CommentReply commentreply = null;
	            // Same backwards scan for the newest reply not written by the current user. If
	            // none is found, the row keeps type 10 and the comment feed but no other details.
	            for (int index = replyCount - 1; index >= 0; index--) {
	                CommentReply candidate = (CommentReply)commentReplies.get(index);
	                if (candidate.uin != selfUin) {
	                    commentreply = candidate;
	                    break;
	                }
	            }
	            // Only this branch fills the blog title, counts and reply text. openFeed's type 10
	            // path reads only commentFeed, which is set either way.
	            if (commentreply != null) {
	                feed.blogTitle = commentfeed.title;
	                feed.commentText = commentfeed.comment;
	                feed.ownerName = commentfeed.cmtnick;
	                feed.commentCount = commentfeed.replynum;
	                feed.blogId = commentfeed.blogid;
	                feed.authorId = commentfeed.uin;
	                feed.commentReplyContent = commentreply.content;
	                feed.commentReplyNick = commentreply.nickname;
	                feed.commentFeed = commentfeed;
	            }
			}
        }
        return feed;
    }

    //根据动态类型打开对应的详情页
    public void openFeed(Feed feed) {
        // Chooses the target by feed.type. Most types send a QZoneShiftViewCMD with a named view.
        // Types 3 and 4 post message code 646464, and type 41 posts 636363 on the handler. Any
        // exception, such as a missing sub-feed, is logged and swallowed. The usage report at the
        // end is sent whether or not the open succeeded, and unknown types open nothing.
        try {
            // Types 0, 11 and 9 fall to the final else branch, which builds the same non-brief
            // blog bundle as type 8.
            if (feed.type != 0 && feed.type != 11 && feed.type != 9) {
                if (feed.type == 8) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putInt("blogid", feed.blogId);
                    bundle.putLong("authorid", feed.authorId);
                    bundle.putString("summary", feed.summary);
                    bundle.putString("title", feed.title);
                    bundle.putBoolean("isBreif", false);
                    bundle.putString("username", feed.userName);
                    new QZoneShiftViewCMD(QZoneContant.BLOG_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putLong("buid", feed.moodAuthorUin);
                    bundle.putString("moodid", feed.moodId);
                    bundle.putString("MOOD_TEXT", feed.moodContent);
                    bundle.putString("MOOD_USERNAME", feed.userName);
                    bundle.putInt("MOOD_TIME", feed.pubDate);
                    // The picture is fetched from ResLoader at tap time, using the URL stored by
                    // toFeed for mood feed type 0.
                    bundle.putParcelable("photo", ResLoader.getInstance().getImage(feed.pictureUrl));
                    new QZoneShiftViewCMD(QZoneContant.MOOD_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 5) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    // For type 5 the mood owner is authorId, which toFeed set from moodUin, and
                    // the name shown is the current user's own.
                    bundle.putLong("buid", feed.authorId);
                    bundle.putString("moodid", feed.moodId);
                    bundle.putString("MOOD_TEXT", feed.moodText);
                    bundle.putString("MOOD_USERNAME", ProfileModel.getSelfName());
                    new QZoneShiftViewCMD(QZoneContant.MOOD_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putLong("cmtuin", feed.moodFeed.cmtUin);
                    bundle.putLong("buid", feed.moodOwnerUin);
                    bundle.putString("cmtid", feed.moodFeed.cmtId);
                    bundle.putString("moodusername", feed.moodUserName);
                    bundle.putString("moodid", feed.moodId);
                    bundle.putString("moodtext", feed.moodContent);
                    bundle.putString("MOOD_TEXT", feed.moodText);
                    bundle.putString("MOOD_USERNAME", feed.ownerName);
                    bundle.putBoolean("isfromfeedlist", true);
                    bundle.putInt("MOOD_TIME", feed.moodFeed.cmtTime);
                    // Opens the comment-reply screen by view name. The timestamp is the comment's
                    // time from the stored mood feed, not the row's pubDate.
                    new QZoneShiftViewCMD("moodcommentreplyview", bundle, handler).sendShiftView();
                } else if (feed.type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putString("QZ_ALBUM_USERNAME", feed.userName);
                    bundle.putLong("QZ_new_uin", feed.uin);
                    bundle.putString("QZ_ALBUM_ID", feed.albumId);
                    bundle.putString("QZ_PHOTO_ID", feed.photoId);
                    // The thumbnail URL goes through QZoneUIUtil.normalizeUrl before being passed
                    // on, and the same is done for types 4 and 41.
                    bundle.putString("QZ_PHOTO_THUMB", QZoneUIUtil.normalizeUrl(feed.photoUrl));
                    Message message = Message.obtain();
                    message.what = 646464;
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else if (feed.type == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putString("QZ_PHOTO_URL", feed.photoUrl);
                    // For a commented photo the space owner is the album owner, not the row's
                    // actor.
                    bundle.putLong("QZ_new_uin", feed.albumUin);
                    bundle.putString("QZ_ALBUM_ID", feed.albumId);
                    bundle.putString("QZ_PHOTO_ID", feed.photoId);
                    bundle.putString("QZ_PHOTO_URL", feed.photoUrl);
                    bundle.putString("QZ_PHOTO_THUMB", QZoneUIUtil.normalizeUrl(feed.photoUrl));
                    Message message = Message.obtain();
                    message.what = 646464;
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else if (feed.type == 7) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putInt("blogid", feed.blogId);
                    bundle.putLong("authorid", feed.authorId);
                    bundle.putBoolean("isBrief", true);
                    bundle.putString("title", feed.blogTitle);
                    bundle.putString("summary", feed.summary);
                    bundle.putString("username", feed.authorName);
                    new QZoneShiftViewCMD(QZoneContant.BLOG_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    // Every value comes from the stored comment feed, so this works even when
                    // toFeed found no reply from another user.
                    bundle.putLong("bloguin", feed.commentFeed.uin);
                    bundle.putInt("blogid", feed.commentFeed.blogid);
                    bundle.putInt("blogcmtid", feed.commentFeed.cmtid);
                    bundle.putString("blogcmtnick", feed.commentFeed.cmtnick);
                    bundle.putString("blogcmt", feed.commentFeed.comment);
                    bundle.putInt("blogcmtpubdate", feed.commentFeed.pubdate);
                    bundle.putLong("blogcmtuin", feed.commentFeed.cmtuin);
                    bundle.putBoolean("isfromfeedlist", true);
                    new QZoneShiftViewCMD("blogcommentview", bundle, handler).sendShiftView();
                } else if (feed.type == 12) {
                    // These statics are written before the shift command, so the detail screen can
                    // read them when it opens.
                    QZoneTempData.messageFeed = feed.messageFeed;
                    QZoneTempData.pendingText = feed.userName;
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putLong("uin", feed.uin);
                    // For a plain message row, the same uin serves as both the poster and the
                    // message owner.
                    bundle.putLong("messageuin", feed.uin);
                    bundle.putString("messageUserName", feed.userName);
                    bundle.putString("username", feed.userName);
                    bundle.putInt("msgid", feed.messageFeed.msgid);
                    bundle.putLong("spaceUin", feed.messageFeed.uin);
                    bundle.putString("message", feed.message);
                    bundle.putInt("pubdate", feed.pubDate);
                    new QZoneShiftViewCMD(QZoneContant.MESSAGE_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    bundle.putLong("messageuin", feed.messageUin);
                    bundle.putString("messageUserName", feed.messageUserName);
                    bundle.putLong("uin", feed.uin);
                    bundle.putString("username", feed.userName);
                    bundle.putInt("msgid", feed.messageFeed.msgid);
                    bundle.putString("message", feed.message);
                    bundle.putInt("pubdate", feed.pubDate);
                    bundle.putLong("spaceUin", feed.messageFeed.uin);
                    new QZoneShiftViewCMD(QZoneContant.MESSAGE_DETAIL_VIEW, bundle, handler).sendShiftView();
                } else if (feed.type == 41) {
                    Bundle bundle = new Bundle();
                    bundle.putString("feedkey", feed.feedKey);
                    // Rebuilds the comment as a serializable PhotoCmt. Every CommentReply is
                    // copied into a PhotoReply in the original order, including the current user's
                    // own replies. The commenter's name comes from ProfileModel, not from the
                    // feed.
                    PhotoCmt cmt = new PhotoCmt();
                    cmt.albumId = feed.photoCommentFeed.albumId;
                    cmt.commentContent = feed.photoCommentFeed.comment;
                    cmt.commentId = feed.photoCommentFeed.cmtId;
                    cmt.commentUserId = feed.commenterUin;
                    cmt.commentTime = feed.pubDate;
                    cmt.nickname = ProfileModel.getUserName(feed.commenterUin);
                    cmt.replyList = new ArrayList<>();
                    if (feed.photoCommentFeed.replyList != null) {
                        for (CommentReply reply : (ArrayList<CommentReply>) feed.photoCommentFeed.replyList) {
                            PhotoReply photoReply = new PhotoReply();
                            photoReply.replyContent = reply.content;
                            photoReply.replyNickname = reply.nickname;
                            photoReply.replyTime = reply.pubdate;
                            photoReply.replyUserId = reply.uin;
                            cmt.replyList.add(photoReply);
                        }
                    }
                    bundle.putSerializable("QZ_PHOTO_COMMENT", cmt);
                    bundle.putLong("QZ_new_uin", feed.commenterUin);
                    bundle.putLong("QZ_ALBUM_UIN", feed.albumUin);
                    bundle.putString("QZ_ALBUM_USERNAME", feed.userName);
                    bundle.putString("QZ_ALBUM_ID", feed.albumId);
                    bundle.putString("QZ_PHOTO_ID", feed.photoId);
                    bundle.putString("QZ_PHOTO_THUMB", QZoneUIUtil.normalizeUrl(feed.photoUrl));
                    Message message = Message.obtain();
                    message.what = 636363;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("feedkey", feed.feedKey);
                bundle.putInt("blogid", feed.blogId);
                bundle.putLong("authorid", feed.authorId);
                bundle.putString("summary", feed.summary);
                bundle.putString("title", feed.title);
                bundle.putBoolean("isBreif", false);
                bundle.putString("username", feed.userName);
                new QZoneShiftViewCMD(QZoneContant.BLOG_DETAIL_VIEW, bundle, handler).sendShiftView();
            }
        } catch (Exception e) {
            Log.w("QZoneFeedListView", "openFeed failed", e);
        }
        UploadDataHandle.checkReport("feed_infomation", false);
    }
	
    @Override
    public String handleMessage(Message msg) {
        String text = null;
        // Reads the image URL from the message's data bundle, which is separate from the Bundle
        // carried in msg.obj below.
        readImageUrl(msg.getData());
        // Sent with the flag false and empty text, the opposite of the call in release.
        new QZonePrograssCMD(handler, false, "").sendProgress();
        if(!checkAndLoad()){
            Bundle bundle = (Bundle)msg.obj;
            // Without live feeds and without a refresh bundle, both groups are filled from the
            // cache so the list is not empty at start.
            if(QZoneFeedData.getInstance().getFeeds() == null && bundle == null){
                fillFeeds(QZoneFeedData.getInstance().getCachedFeeds(), primaryFeeds);
                fillFeeds(QZoneFeedData.getInstance().getCachedFriendFeeds(), secondaryFeeds);
                adapter.notifyDataSetChanged();
            }
            adapter.setMode(QZoneFeedData.getInstance().getUnreadCount());
            if(bundle != null){
                // Refresh type 323 refills only the primary list and 324 only the secondary list.
                // Any other value refills neither but still notifies the adapter.
                if(bundle.getInt("QZ_refreshType") == 323)
                    fillFeeds(QZoneFeedData.getInstance().getCachedFeeds(), primaryFeeds);
                else if(bundle.getInt("QZ_refreshType") == 324)
                    fillFeeds(QZoneFeedData.getInstance().getCachedFriendFeeds(), secondaryFeeds);
                // Expands group 0 if it has rows, otherwise group 1. If both are empty, firstLoad
                // stays true and the next bundled message tries again.
                if(firstLoad)
                    if(adapter.getChildrenCount(0) > 0){
                        feedListView.expandGroup(0);
                        firstLoad = false;
                    } else
                    if(adapter.getChildrenCount(1) > 0){
                        feedListView.expandGroup(1);
                        firstLoad = false;
                    }
                adapter.notifyDataSetChanged();
            }
            // The flags are cleared only here, so a refresh that never produces a message keeps
            // message 10000 suppressed.
            lastRefreshTime = (new Date()).getTime();
            refreshing = false;
            pending = false;
            checking = false;
            text = ProfileModel.getSpaceTitle();
        }
        return text;
    }
    @Override
    public boolean handleAction(int i) {
        return false;
    }
    @Override
    public ViewGroup getRootView() {
        return rootView;
    }
    @Override
    public boolean handleOtherMessage(Message msg) {
        switch (msg.what) {
            // 10002 stops the spinner of group 0 and puts the status image back. 10003 does the
            // same for group 1.
            case 10002:
                adapter.progressBars[0].setVisibility(View.GONE);
                adapter.statusImages[0].setImageDrawable(((SkinActivity)activityContext).getResources().getDrawable(R.drawable.qzone_status_image));
                adapter.notifyDataSetChanged();
                break;
            case 10003:
                adapter.progressBars[1].setVisibility(View.GONE);
                adapter.statusImages[1].setImageDrawable(((SkinActivity)activityContext).getResources().getDrawable(R.drawable.qzone_status_image));
                adapter.notifyDataSetChanged();
                break;
            case 10001:
                // A session id longer than five characters hides the header. A shorter one retries
                // with FeedUpdateTask after 3000 ms on this same handler, so this case repeats
                // until the id is long enough.
                if(QZoneCheckData.getInstance().getSid().length() > 5){
                    headerLayout.setVisibility(View.GONE);
                    headerVisible = false;
                } else{
                    handler.postDelayed(new FeedUpdateTask(this), 3000L);
                }
                return true;
            case 10000:
                // Shows the header in its loading state only when no refresh, pending request or
                // check is running. A new java.util.Timer then runs FeedRefreshTask 10000 ms later
                // on that timer's own thread, not on the handler.
                if (!refreshing && !pending && !checking) {
                    headerLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                    loadingIcon.setImageDrawable(((SkinActivity)activityContext).getResources().getDrawable(R.drawable.qzone_loading_icon));
                    statusText.setVisibility(View.GONE);
                    headerVisible = true;
                    (new Timer()).schedule(new FeedRefreshTask(this), 10000L);
                }
                return true;
            default:
                break;
            }
        return false;
    }
    @Override
    public void release() {
        resetFeedState();
        refreshing = true;
        UploadDataHandle.checkReport("feed_refresh" , false);
        new QZonePrograssCMD(handler, true, getString(R.string.qzone_sending_comment)).sendProgress();
    }
    @Override
    public void onShow() {
        adapter.setMode(QZoneFeedData.getInstance().getUnreadCount());
        adapter.notifyDataSetChanged();
    }
    /**
     * Does nothing until initListView has found the header views. Otherwise it shows the loading
     * header and requests both lists, but unlike release it sets no busy flag.
     */
    void showHeader() {
        if(headerLayout != null && loadingBar != null){
            headerLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            headerVisible = true;
            resetFeedState();
        }
    }
    /**
     * Runs once: a non-null feedListView returns early. The header is added before setAdapter,
     * because older platform versions of ListView reject header views added after an adapter is
     * set.
     */
    void initListView() {
        if(feedListView != null)
            return;
        feedListView = (ExpandableListView)rootView.findViewById(R.id.feed_list);
        headerView = (LinearLayout) inflater.inflate(R.layout.qzone_feed_list_header, null);
        feedListView.addHeaderView(headerView);
        feedListView.setOnChildClickListener(childClickListener);
        feedListView.setAdapter(adapter);
        feedListView.setOnTouchListener(listTouchListener);
        headerLayout = (LinearLayout)headerView.findViewById(R.id.feed_header_layout);
        loadingIcon = (ImageView)headerView.findViewById(R.id.feed_header_icon);
        // Keeps the icon's original drawable from the layout, before message 10000 replaces it
        // with the loading icon.
        iconDrawable = loadingIcon.getDrawable();
        statusText = (TextView)headerView.findViewById(R.id.feed_header_status);
        loadingBar = (ProgressBar)headerView.findViewById(R.id.feed_header_progress);
        headerLayout.setOnClickListener(headerClickListener);
        topButton = (ImageView)rootView.findViewById(R.id.top_button);
        topButton.setOnTouchListener(new FeedListTouchListener(this));
        rootView.findViewById(R.id.feed_refresh).setOnClickListener(refreshClickListener);
    }

    /**
     * Requests both lists again starting from 0. Each reply comes back through the listener
     * registered in the constructor.
     */
    public void resetFeedState() {
        QZoneFeedData.getInstance().requestFeedList(0);
        QZoneFeedData.getInstance().requestFriendFeeds(0);
    }
    /**
     * When the data source reports a posted mood, a FeedListLoaderThread is started and checking
     * is set so that handleMessage skips its normal refill. The thread is already running when the
     * flag is set.
     */
    public boolean checkAndLoad(){
        boolean flag = false;
        if(QZoneFeedData.getInstance().consumeMoodPosted()){
            new FeedListLoaderThread(this).start();
            checking = true;
            flag = true;
        }
        return flag;
    }
}
