/*
 * Keeps the signed-in uin's home-feed and friend-feed lists in memory, seeds them from the local
 * stores FeedInitvAccess and FeedPassvAccess, and refreshes them over the network; it also posts
 * moods and photos and tracks an unread-feed count. Callers put a QZ_requestTyPe into a Bundle and
 * start a QZoneNetCMD with this object. buildRequest turns such a Bundle into a request packet,
 * and replies arrive in onPacketReply or onServiceResponse, which merge new feeds through
 * mergeFeeds, save them and notify observers and the listener Handler. One shared instance from
 * getInstance holds all this state until releaseInstance drops it. The hasMore flags, pendingFeeds
 * and cachedTimestamp are written by merges and by loadMoreFriendFeeds, and are read back when the
 * next friend-feed request and reply are handled.
 */
package com.tencent.qzone.datamodel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.MessageReply;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;
import cannon.PhotoUploadFeed;
import cannon.QzoneFeed;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qq.jce.wup.UniPacket;
import com.tencent.qq.jutil.crypto.Cryptor;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qzone.QZoneContant;
import com.tencent.qzone.command.QZoneNetCMD;
import com.tencent.qzone.command.QZonePhotoUploadCMD;
import com.tencent.qzone.datamodel.DataFileAccess.FeedInitvAccess;
import com.tencent.qzone.datamodel.DataFileAccess.FeedPassvAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QZoneFeedData extends QZoneBaseData {
	/**
	 * The shared instance; it is null until getInstance runs, and null again after
	 * releaseInstance.
	 */
	static QZoneFeedData sInstance = null;
	/**
	 * Optional Handler that receives empty messages when a feed reply finishes or fails; while it
	 * is null no such messages are sent.
	 */
	public Handler listener = null;
	/**
	 * Number of stored home feeds that loadMoreFeeds reads per page.
	 */
	private final int feedPageSize=30;
	/**
	 * Used both as the friend-feed page size sent to the server and as the full-page threshold in
	 * loadMoreFriendFeeds.
	 */
	private final int friendPageSize=30;
	/**
	 * Number of stored feeds read on the first getCachedFeeds or getCachedFriendFeeds call.
	 */
	private final int initialLoadCount=60;
	private final int initialFriendLoadCount=60;
	/**
	 * Cap on how many feeds the getCached methods copy out; reaching it clears the matching
	 * hasMore flag.
	 */
	private final int maxCachedFeeds=200;
	private final int maxCachedFriendFeeds=200;
	final int batchLimit=50;
	int pageIndex=1;
	
	// 已经请求过头像的uin
	private static HashMap loadedUins=null;
	// 说说缓存的一些状态变量
	private List friendFeeds=null;
	private List pendingFeeds=null;
	private List feeds=null;
	/**
	 * Set from a trailing "MoreFeed" entry in a merged batch, and cleared by the getCached methods
	 * when the cap is reached.
	 */
	private boolean hasMoreFeeds=false;
	private boolean hasMoreFriendFeeds=false;
	/**
	 * -1 means no count is held; a count reply sets it, and a home-feed reply with exactly that
	 * many feeds resets it to -1.
	 */
	private int unreadCount=-1;
	/**
	 * Sent as "cachedtimestamp" in friend requests; a successful reply overwrites it, a fresh
	 * request blanks it, and loadMoreFriendFeeds sets it to "timefrom,2147483647".
	 */
	private String cachedTimestamp="";
	private boolean loading=false;
	
	/**
	 * Creates the instance lazily; on each creation the static portrait uin set is reset, so
	 * portraits are requested again after a release.
	 */
	public static QZoneFeedData getInstance()
	{
		if(sInstance==null)
		{
			sInstance = new QZoneFeedData();		
			if(loadedUins!=null)
				loadedUins.clear();
			else
				loadedUins = new HashMap();
		}
		return sInstance;
	}
	
	// merge两个说说数据，主要考虑时间的关系
	// mode：0表示首页说说的merge方式
	// mode：1表示好友说说的merge方式
	// 需要说明的是，两种方式的merge方法是不一样的
	private List mergeFeeds(List newFeeds, List orignalFeeds,int mode)
	{		
		// Merges a raw newest-first QzoneFeed batch into a newest-first QZoneViewFeed list; mode 0
		// is the home feed and mode 1 the friend feed. The result may be the same list object as
		// orignalFeeds, changed in place. An empty or null batch returns the cached list as it is,
		// even null, and leaves the flags alone.
		if(newFeeds==null||newFeeds.size()==0)
			return orignalFeeds;
		
		List mergedFeeds=null;
		
		// With no cache yet, every entry is converted, and a trailing "MoreFeed" marker is dropped
		// after it sets the flag for the mode.
		if(orignalFeeds==null||orignalFeeds.size()==0)
		{
			mergedFeeds = new ArrayList();
			int feedCount = newFeeds.size();
			// 新获取的FEED里面，最后一个可能是"MoreFeed"类型，表示还有更多的说说要获取
			if(((QzoneFeed)newFeeds.get(newFeeds.size()-1)).feedName.compareToIgnoreCase("MoreFeed")==0)
			{
				if(mode==0)
					hasMoreFeeds=true;
				if(mode==1)
					hasMoreFriendFeeds=true;
				feedCount--;
			}
			else
			{
				if(mode==0)
					hasMoreFeeds=false;
				if(mode==1)
					hasMoreFriendFeeds=false;
			}
			
			for(int i=0;i<feedCount;i++)
			{
				mergedFeeds.add(toViewFeed((QzoneFeed)newFeeds.get(i)));
			}
		}
		else
		{
			// Index 0 is treated as the newest entry and the last index as the oldest; the last
			// entry may be the marker itself, and its pubDate still counts.
			int offsetHigh = ((QzoneFeed)newFeeds.get(0)).pubDate;
			int offsetLow=((QzoneFeed)newFeeds.get(newFeeds.size()-1)).pubDate;	
			// 新获取的FEED比本地最旧的还旧时，更新一下判断是否还有更多的FEED
			if(offsetLow<((QZoneViewFeed)orignalFeeds.get(orignalFeeds.size()-1)).time)
			{
				if(((QzoneFeed)newFeeds.get(newFeeds.size()-1)).feedName.compareToIgnoreCase("MoreFeed")==0)
				{
					if(mode==0)
						hasMoreFeeds=true;				
					if(mode==1)
						hasMoreFriendFeeds=true;
				}
				else
				{
					if(mode==0)
						hasMoreFeeds=false;
					if(mode==1)
						hasMoreFriendFeeds=false;
				}
			}
			// 新获取的FEED都比本地的新
			if(offsetLow>((QZoneViewFeed)orignalFeeds.get(0)).time)
			{
				mergedFeeds = new ArrayList();
				for(int i=0;i<newFeeds.size();i++)
				{
					if(((QzoneFeed)newFeeds.get(i)).feedName.compareToIgnoreCase("MoreFeed")==0)
						break;
					mergedFeeds.add(toViewFeed((QzoneFeed)newFeeds.get(i)));
				}
				if(mode==0)
				{
					for(int j=0;j<orignalFeeds.size();j++)
					{
						mergedFeeds.add(((QZoneViewFeed)orignalFeeds.get(j)));
					}
				}
			}
			else if(offsetHigh<((QZoneViewFeed)orignalFeeds.get(orignalFeeds.size()-1)).time)
			{
				// 新获取的FEED都比本地的旧，追加到后面
				for(int i=0;i<newFeeds.size();i++)
				{
					if(((QzoneFeed)newFeeds.get(i)).feedName.compareToIgnoreCase("MoreFeed")==0)
						break;
					if(((QzoneFeed)newFeeds.get(i)).feedName.compareToIgnoreCase("MoreFeed")==0)
						break;
					orignalFeeds.add(toViewFeed((QzoneFeed)newFeeds.get(i)));
				}
				mergedFeeds = orignalFeeds;
			}
			else
			{
				// On overlap, mode 0 keeps the cache unchanged; mode 1 inserts only the leading
				// batch entries newer than the cached head.
				mergedFeeds=orignalFeeds;
				if(mode==1)
				{
					// 新的说说插入到原来List的头
					// mHighOffset, 本地缓存的说说最大的timeFrom
					int mHighOffset=mergedFeeds.size()>0? ((QZoneViewFeed)mergedFeeds.get(0)).time:0;					
					for(int j = 0; j < newFeeds.size(); ++j)
					{
						if(((QzoneFeed)newFeeds.get(j)).pubDate<=mHighOffset) 
							break;
						// Inserting at index j keeps newest-first order; with head 900 and a batch
						// of 1000,950,880, the list gets 1000,950 and stops at 880.
						mergedFeeds.add(j,toViewFeed((QzoneFeed)newFeeds.get(j)));
					}
				}
			}			
		}
		return mergedFeeds;
	}
	
	private void preloadPortraits(List feedList)
	{
		// Collects uins not yet in loadedUins and marks each one as it is seen, so a uin repeated
		// in the list is requested once; for uins 5,7,5 with 7 already loaded, the request is [5].
		if(feedList!=null&&feedList.size()!=0)
		{
			long[] uins = new long[feedList.size()];
			int j=0;
			for(int i=0;i<feedList.size();i++)
			{
				long currentUIN = ((QZoneViewFeed)feedList.get(i)).uin;
				if(loadedUins.containsKey(currentUIN)==false)
				{
					loadedUins.put(currentUIN, currentUIN);
					uins[j]=currentUIN;
					j++;
				}
			}
			if(j>0)
			{
				// uins was sized for every feed, so only the first j slots are copied into a tight
				// array before the single portrait request.
				long[] portraitUins = new long[j];
				for(int k=0;k<j;k++)
					portraitUins[k]=uins[k];
				QZonePortraitData.getInstance().requestPortraits(portraitUins);
			}
		}
	}
	
	/**
	 * Reverse of toViewFeed, used when saving an edited feed: header fields are copied back, with
	 * appid narrowed to a byte, and each typed sub-feed that is set is added to attr under its
	 * class name.
	 */
	QzoneFeed toQzoneFeed(QZoneViewFeed viewFeed)
	{
		QzoneFeed feed = new QzoneFeed();
		feed.feedType=(byte)viewFeed.appid;
		feed.opName=viewFeed.info;
		feed.opUin=viewFeed.uin;
		feed.pubDate=viewFeed.time;
		feed.feedName=viewFeed.feedType;
		try {
			UniAttribute attr = new UniAttribute();
			attr.a("utf8");
			
			if(viewFeed.blogFeed!=null)
			{
				attr.a("BlogFeed", viewFeed.blogFeed);
				// feedData is re-taken after every addition, so it reflects all entries added so
				// far; an exception leaves feedData as it was at that point.
				feed.feedData = attr.a();
			}
			if(viewFeed.messageFeed!=null)
			{
				attr.a("MessageFeed", viewFeed.messageFeed);
				feed.feedData = attr.a();
			}
			if(viewFeed.moodFeed!=null)
			{
				attr.a("MoodFeed", viewFeed.moodFeed);
				feed.feedData = attr.a();
			}
			if(viewFeed.photoUploadFeed!=null)
			{
				attr.a("PhotoUploadFeed", viewFeed.photoUploadFeed);
				feed.feedData = attr.a();
			}
			if(viewFeed.photoCommentFeed!=null)
			{
				attr.a("PhotoCommentFeed", viewFeed.photoCommentFeed);
				feed.feedData = attr.a();
			}
			if(viewFeed.commentFeed!=null)
			{
				attr.a("CommentFeed", viewFeed.commentFeed);
				feed.feedData = attr.a();
				
			}
			
		} catch (Exception e) {
		}
		return feed; 
	}
	
	/**
	 * Copies the header fields and builds feedKey as time + "_" + feedType + uin; for example,
	 * time 1300000000, type "MoodFeed" and uin 12345 give "1300000000_MoodFeed12345".
	 * updateFeedStatus looks feeds up by this key.
	 */
	QZoneViewFeed toViewFeed(QzoneFeed feed)
	{
		QZoneViewFeed viewFeed=new QZoneViewFeed();
		viewFeed.appid=feed.feedType;
		viewFeed.info=feed.opName;
		viewFeed.uin=feed.opUin;
		viewFeed.time=feed.pubDate;
		viewFeed.feedType=feed.feedName;
		viewFeed.feedKey = String.valueOf(viewFeed.time) + "_" + viewFeed.feedType + viewFeed.uin;
		
		UniAttribute attr = new UniAttribute();
        attr.a("utf8");
        attr.a(feed.feedData);
        // Each typed sub-feed is read out of feedData by its class name; an exception stops the
        // reads, and the header fields stay filled.
        try
        {
              viewFeed.blogFeed = (BlogFeed) attr.b("BlogFeed");
              viewFeed.messageFeed = (MessageFeed) attr.b("MessageFeed");
              viewFeed.moodFeed = (MoodFeed) attr.b("MoodFeed");
              viewFeed.photoUploadFeed = (PhotoUploadFeed) attr.b("PhotoUploadFeed");
              viewFeed.photoCommentFeed = (PhotoCommentFeed) attr.b("PhotoCommentFeed");
              viewFeed.commentFeed=(CommentFeed)attr.b("CommentFeed");   
              // For a type-1 message feed, the last reply gets the feed's own time as its pubdate.
              if(viewFeed.messageFeed!=null&&viewFeed.messageFeed.type==1&&viewFeed.messageFeed.replylist!=null)
              {
            	  if(viewFeed.messageFeed.replylist.size()>0)
            	  {
            		  int replyCount =viewFeed.messageFeed.replylist.size();
            		  MessageReply reply = (MessageReply)viewFeed.messageFeed.replylist.get(replyCount-1);
            		  reply.pubdate = viewFeed.time;
            	  }
              }
              
        }
        catch (Exception e)
        {
        }
        return viewFeed;
	}
	
	
	public void sendMood(int emotion, String mood,Boolean noPrefix,Boolean tweet)
	{
		Bundle requestBundle = new Bundle();
		// Request type 1001 is the mood post that buildRequest and both reply paths handle.
		requestBundle.putInt("QZ_requestTyPe", 1001);
		requestBundle.putInt("emotion", emotion);
		// When noPrefix is true the content is sent as "qm" followed by the mood text; both
		// Boolean flags are unboxed, so a null argument throws NullPointerException.
		if(noPrefix)
			requestBundle.putString("con", "qm"+mood);
		else
			requestBundle.putString("con",mood);
		if(tweet)
			requestBundle.putInt("tweet", 1);
		else
			requestBundle.putInt("tweet", 0);
		
		new QZoneNetCMD(requestBundle,this).startNetTask();
	}
	
	public void sendMoodWithHandler(int emotion, String mood,Boolean noPrefix,Boolean tweet, Handler hd)
	{
		// Stores hd in the shared handler field; the 1001 success message goes there until
		// clearHandler runs or another call replaces it.
		handler = hd;
		this.sendMood(emotion, mood, noPrefix, tweet);
	}
	
	public void uploadPhoto(Context context, String taoTao, String pictureUrl, Boolean noPrefix, Boolean tweet, Handler hd)
	{
		// Also replaces the shared handler, which is then handed to the upload command.
		handler = hd;
		QZonePhotoUploadCMD cmd = new QZonePhotoUploadCMD(handler,context,noPrefix,tweet);
		cmd.setFilePath(pictureUrl);
		cmd.setTaotao(taoTao);
		cmd.startUpload();

	}
	
	/* (non-Javadoc)
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#onPacketReply(android.os.Bundle, byte[], int)
	 * 
	 * 接收服务器返回包
	 */
	@Override
	public void onPacketReply(Bundle requestData, byte[] responseData,int serviceCmd) 
	{
		try
		{
			// The reply's "iRet" must pass checkResult before anything else runs; the "cannon"
			// entry is then passed through Cryptor with QZoneContant.encodedBytes and read as
			// attributes, and the branch is chosen by the original request's type.
			UniPacket packet = new UniPacket();
			packet.a("utf8");
			packet.a(responseData);
			if(requestData!=null && super.checkResult(((Integer)packet.b("iRet")).intValue()))
			{
				UniAttribute attr = new UniAttribute();
				attr.a("utf8");
				attr.a(new Cryptor().a((byte[])packet.b("cannon"), QZoneContant.encodedBytes));
				switch(requestData.getInt("QZ_requestTyPe"))
				{
				case 1://首页说说
				{
					int ret=(Integer)attr.b("ret");
					if(ret==0)
					{
						List newFeeds=(List)attr.b("feedlist");
						if(newFeeds!=null&&newFeeds.size()>0)
						{
							// Raw feeds are saved under the uin that buildRequest stamped into the
							// request, not the current one.
							feeds=mergeFeeds(newFeeds,feeds,0);
							FeedInitvAccess.getInstance().saveFeeds(newFeeds, requestData.getLong("QZ_new_uin"));
							if(unreadCount==newFeeds.size())
								unreadCount=-1;
							notifyObserver(323);
						}
						// The listener gets 10002 and then 10001 even when the reply held no
						// feeds.
						if(listener!=null)
						{
							listener.sendEmptyMessage(10002);
							listener.sendEmptyMessage(10001);
						}
						break;
					}
					handleErrorCode(ret);
					break;
				}
				case 2://好友说说
				{
					int ret=(Integer)attr.b("ret");
					if(ret==0)
					{
						// The server's cachedtimestamp is kept whether or not the page held any
						// feeds.
						cachedTimestamp=(String)attr.b("cachedtimestamp");
						List newFeeds=(List)attr.b("feedlist");
						if(newFeeds!=null&&newFeeds.size()>0)
						{
							// Stored pending feeds are merged first, so the network page is placed
							// relative to them; pendingFeeds is then cleared so they are not
							// merged twice.
							friendFeeds=mergeFeeds(pendingFeeds,friendFeeds,1);
							pendingFeeds=null;
							friendFeeds=mergeFeeds(newFeeds,friendFeeds,1);
							FeedPassvAccess.getInstance().saveFeeds(newFeeds, requestData.getLong("QZ_new_uin"));
							notifyObserver(324);
						}
						if(listener!=null)
						{
							listener.sendEmptyMessage(10003);
							listener.sendEmptyMessage(10001);
						}
						break;
					}
					handleErrorCode(ret);
					break;
				}
				case 31://获取未读说说条数
				{
					int ret=(Integer)attr.b("ret");
					if(ret==0)
					{
						int count=(Integer)attr.b("count");
						// Observers hear 903 only when the count actually changes.
						if(count!=unreadCount)
						{
							unreadCount=count;
							notifyObserver(903);
						}
						break;
					}
					handleErrorCode(ret);
					break;
				}
				case 1001://添加心情
				{
					int ret=(Integer)attr.b("ret");
					// Any ret of zero or more counts as a posted mood; -4 gets a fixed error
					// message instead of the general handling.
					if(ret>=0)
					{
						if(handler!=null)
							handler.sendEmptyMessage(1001);
						moodPosted=true;
						break;
					}
					if(ret==-4)
					{
						notifyObserverError(201, "发送失败，请稍后再试");
						break;
					}
					handleErrorCode(ret);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			// On any exception, the same finishing messages the success path sends are still
			// posted for types 1 and 2, so the listener is not left waiting.
			if(listener!=null)
			{
				if(requestData!=null&&requestData.getInt("QZ_requestTyPe")==1)
					listener.sendEmptyMessage(10002);
				else if(requestData!=null&&requestData.getInt("QZ_requestTyPe")==2)
					listener.sendEmptyMessage(10003);
				if(requestData!=null&&(requestData.getInt("QZ_requestTyPe")==1||requestData.getInt("QZ_requestTyPe")==2))
					listener.sendEmptyMessage(10001);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#onServiceResponse(android.os.Bundle, com.tencent.qphone.base.remote.FromServiceMsg)
	 * 
	 * MsgBus返回接口
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onServiceResponse(Bundle requestData, FromServiceMsg rsp) 
	{
		// The service-message path: a resultCode of 1000 means success and extraData carries
		// "feedBytesList", and any other code is handled from the "ret" in extraData. The home
		// feed here is saved under the current uin, and the listener gets only 10001.
		String cmd = rsp.serviceCmd;
		Bundle bundle = rsp.extraData;
		if("QzoneService.FSgetFeedList".equals(cmd)) {
			if(rsp.resultCode ==	1000 )
			{
				List newFeeds = new ArrayList();		
				ArrayList bytesList=(ArrayList)bundle.getSerializable("feedBytesList");
				
				int count = bytesList.size();
				int i = 0 ;
				// Each byte array is wrapped in a JceInputStream and passed to a new QzoneFeed's
				// a, and the feeds are added in list order.
				for(i=0; i<count; i++)
				{	
					byte[] tmfsStrm = (byte[])bytesList.get(i);
					JceInputStream localJceInputStream = new JceInputStream(tmfsStrm);
					QzoneFeed aFeed = new QzoneFeed();
					aFeed.a(localJceInputStream);
					newFeeds.add(aFeed);
				}
				if((newFeeds != null) && (newFeeds.size() > 0))
				{
					feeds=mergeFeeds(newFeeds,feeds,0);
					FeedInitvAccess.getInstance().saveFeeds(newFeeds, QZoneCheckData.getInstance().getUin());
					notifyObserver(323);
				}
				if(listener!=null)
					listener.sendEmptyMessage(10001);
			}else
			{
				int code=bundle.getInt("ret");
				handleErrorCode(code);
			}	
		}else if ("QzoneService.FSgetFriendFeedV2".equals(cmd)){
			if(rsp.resultCode ==	1000 )
			{
				List newFeeds = new ArrayList();		
				ArrayList bytesList=(ArrayList)bundle.getSerializable("feedBytesList");
				int count = bytesList.size();
				int i = 0 ;
				for(i=0; i<count; i++)
				{	
					byte[] tmfsStrm = (byte[])bytesList.get(i);
					JceInputStream localJceInputStream = new JceInputStream(tmfsStrm);
					QzoneFeed aFeed = new QzoneFeed();
					aFeed.a(localJceInputStream);
					newFeeds.add(aFeed);
				}
				if(newFeeds!=null&&newFeeds.size()>0)
				{	
					// As in onPacketReply, pending stored feeds are merged before the new page.
					this.friendFeeds=mergeFeeds(pendingFeeds,this.friendFeeds,1);
					pendingFeeds=null;
					friendFeeds=mergeFeeds(newFeeds,friendFeeds,1);					
					FeedPassvAccess.getInstance().saveFeeds(newFeeds, requestData.getLong("QZ_new_uin"));
					notifyObserver(324);
				}
				if(listener!=null)
					listener.sendEmptyMessage(10001);		
			}else
			{
				int code=bundle.getInt("ret");
				this.handleErrorCode(code);
			}			
		}else if ("QzoneService.FSgetUnreadFeedCount" .equals(cmd)){
			if(rsp.resultCode ==	1000 )
			{
				int count=bundle.getInt("count");
				if(count!=unreadCount)
				{
					unreadCount=count;
					notifyObserver(903);
				}
			}else
			{
				int code=bundle.getInt("ret");
				this.handleErrorCode(code);						
			}			
		}else if ("QzoneService.FSaddMoodNew" .equals(cmd)){
			if(rsp.resultCode ==	1000 ){
				if(handler!=null)
				{
					handler.sendEmptyMessage(1001);
				}
				moodPosted=true;
			}else{
				int c = bundle.getInt("ret");
				
				// -4 gets the same fixed message as the packet path.
				if(c == -4)
				{
					notifyObserverError(201, "发送失败，请稍后再试");
				}else
					handleErrorCode(c);							
				
			}	
		}
	
	}
	
	// 更新好友说说中的评论数（status 为调用方传入的评论总数），并保存到本地
	public void updateFeedStatus(String feedID,int status)
	{
		// Searches only friendFeeds, which must already be loaded, and matches feedKey ignoring
		// case; the first match is updated with status as the comment total.
		if(feedID==null) 
			return;
		
		QZoneViewFeed rs = null;
		
		for(int i=0;i<friendFeeds.size();i++)
		{
			QZoneViewFeed aFeed = (QZoneViewFeed)friendFeeds.get(i);
			if(aFeed.feedKey.compareToIgnoreCase(feedID)!=0)
				continue;
			else
			{
				rs=aFeed;
				if(aFeed.blogFeed!=null)//如果是blog
					aFeed.blogFeed.cmtNum=status;
				if(aFeed.moodFeed!=null)//如果是mood
					aFeed.moodFeed.cmtNum=status;
				else if(aFeed.commentFeed!=null)//如果是comment feed
					aFeed.commentFeed.replynum=status;
				else if(aFeed.photoCommentFeed!=null)//如果是photo comemnt feed
					return;
				else if(aFeed.messageFeed!=null) //如果是message feed
					return;
				break;
			}
		}
		// The edited feed is converted back and rewritten to the friend-feed store under the
		// current uin.
		if(rs!=null)
		{
			QzoneFeed saf = toQzoneFeed(rs);
			FeedPassvAccess.getInstance().updateFeed(saf,QZoneCheckData.getInstance().getUin());
		}
	}
	
	// 是否成功发表了新的心情，读取后复位
	public boolean moodPosted=false;
	/**
	 * Returns the flag and resets it, so each successful post is reported once.
	 */
	public boolean consumeMoodPosted()
	{
		boolean mp=moodPosted;
		moodPosted=false;
		return mp;
	}
	public void setMoodPosted(boolean posted)
	{
		moodPosted=posted;
	}
	
	Handler handler;

	/**
	 * Two requests count as the same when their types match, whatever else they carry; two
	 * friend-feed requests with different aftertimestamp values are equal here, and a null on
	 * either side gives false.
	 */
	@Override
	public boolean isSameRequest(Bundle newRequest, Bundle oldRequest) 
	{
		if(oldRequest!=null && newRequest!=null )
		{
			int old = oldRequest.getInt("QZ_requestTyPe");
			int newR = newRequest.getInt("QZ_requestTyPe");
			return old==newR;
		}
		return false;
	}
	
	public QZoneFeedData()
	{
	}

	/* (non-Javadoc)
	 * @see com.tencent.qzone.datamodel.QZoneBaseData#onRequestSucceeded(android.os.Bundle)
	 */
	@Override
	public void onRequestSucceeded(Bundle info)
	{
		// Passes only non-null Bundles on to the base class.
		if(info!=null)
		{
			super.onRequestSucceeded(info);
			info.getInt("QZ_requestTyPe");
		}
	}

	/**
	 * 负责释放本类的实例
	 */
	@Override
	public void releaseInstance() {
		// The cached lists go with the old instance; the portrait uin set is cleared the next time
		// getInstance builds an instance.
		sInstance=null;
		
	}
	
	@Override
	public byte[] buildRequest(Bundle requestData)
	{
		byte[] buffer=null;
		try
		{
			// When addPendingRequest refuses the Bundle, no packet is built and null is returned.
			if(!super.addPendingRequest(requestData))
				return null;
			QZoneCheckData data = QZoneCheckData.getInstance();
			// The uin and sid are stamped into the Bundle so reply handlers can read QZ_new_uin
			// back.
			requestData.putLong("QZ_new_uin", data.getUin());
			requestData.putString("QZ_sid", data.getSid());
			UniPacket packet = new UniPacket();
			packet.a("utf8");
			
			packet.a("uin",data.getUin());
			packet.a("sid",data.getSid());
			packet.a("version", 1091030);
			
			UniAttribute attr = new UniAttribute();
			switch(requestData.getInt("QZ_requestTyPe"))
			{
			case 1://首页说说
				// Only the home-feed build notifies the UI with 10000.
				notifyUiObserver(10000);
				packet.c("FeedServer");
				packet.d("getFeedList");

				packet.a("mask", 66);
				attr.a("utf8");
				attr.a("uin", data.getUin());
				attr.a("flag", 0);
				attr.a("cat", "");
				attr.a("ps", 1000);
				// Read with get, so lastfeedtime keeps the type requestFeedList stored.
				attr.a("lastfeedtime", requestData.get("lastfeedtime"));
				break;
			case 2://好友说说
				packet.c("FeedServer");
				packet.d("getFriendFeedV2");
				packet.a("mask", 66);
				attr.a("utf8");
				attr.a("buid", data.getUin());
				attr.a("cat", "all");
				attr.a("ps", friendPageSize);
				attr.a("aftertimestamp", requestData.getInt("aftertimestamp"));
				attr.a("cachedtimestamp", cachedTimestamp);
				attr.a("comrel", 1);
				break;
			// Type 31 adds no attributes, but attr is still packed below.
			case 31://获取未读说说条数
				packet.c("FeedServer");
				packet.d("getUnreadFeedCount");
				break;
			case 1001://添加心情
				packet.c("MoodServer");
				packet.d("addMoodNew");
				attr.a("utf8");
				attr.a("emotion",requestData.getInt("emotion"));
				attr.a("con",requestData.getString("con"));
				attr.a("tweet",requestData.getInt("tweet"));
				break;
			// Unknown types return null before any packing.
			default:
				return null;
			}
			// The attributes are passed through Cryptor's b with the same key bytes the reply path
			// uses and stored as "cannon"; any exception leaves buffer null.
			packet.a(
			"cannon",
					new Cryptor().b(
							attr.a(), QZoneContant.encodedBytes));
			buffer = packet.a();
		} catch (Exception e) {
		}
		
		return buffer;
	}
	public void clearHandler()
	{
		handler=null;
	}
	
	/**
	 * Pages home feeds from the local store only: it reads up to feedPageSize stored feeds older
	 * than the oldest cached one, for example from 499 when the oldest is 500, and mode 0 appends
	 * them. With no cache, or when hasMoreFeeds is false, it just notifies and returns false.
	 */
	public boolean loadMoreFeeds()
	{
		if(feeds==null||feeds.size()==0)
		{
			this.notifyUiObserver(323);
			this.notifyUiObserver(10002);
			return false;
		}
		if(!hasMoreFeeds())
		{
			this.notifyUiObserver(323);
			this.notifyUiObserver(10002);
			return false;
		}
		int lastFeedTime=((QZoneViewFeed)feeds.get(feeds.size()-1)).time;
		
		List loadedFeeds = FeedInitvAccess.getInstance().loadFeeds(QZoneCheckData.getInstance().getUin(), lastFeedTime-1, feedPageSize);
		if(loadedFeeds.size()>=0)
		{
			feeds=mergeFeeds(loadedFeeds, feeds,0);
			notifyUiObserver(323);
			notifyUiObserver(10002);
			return true;
		}
		return false;	
	}
	
	
	
	/**
	 * On the first call it seeds from the store with the newest initialLoadCount feeds and starts
	 * a network refresh. It returns a copy of at most maxCachedFeeds entries, or null when no uin
	 * is signed in; reaching the cap clears hasMoreFeeds, which stops loadMoreFeeds.
	 */
	public synchronized List getCachedFeeds()
	{	
		QZoneCheckData checkData = QZoneCheckData.getInstance();
		long uin=checkData.getUin();
		
		if(uin<=0)
			return null;
		List localFeeds = null;
		if(feeds==null) //缓存里面没有说说，先从本地读取说说显示出来，再请求网络
		{
			// 优先从本地读取说说
			List storedFeeds = FeedInitvAccess.getInstance().loadFeeds(uin, Integer.MAX_VALUE, initialLoadCount);
			if(storedFeeds!=null&&storedFeeds.size()>0)
			{
				feeds=mergeFeeds(storedFeeds, feeds, 0);
			}
			
			requestFeedList(0);
			
		}
		
		if(feeds!=null)
		{
			localFeeds = new ArrayList();
			for(int i=0;i<feeds.size()&&i<maxCachedFeeds;i++)
				localFeeds.add(feeds.get(i));
		}
		if(localFeeds!=null&&localFeeds.size()>=maxCachedFeeds)
			hasMoreFeeds=false;
		this.preloadPortraits(localFeeds);
		return localFeeds;		
	}
	
	public boolean hasMoreFeeds()
	{
		return hasMoreFeeds;
	}
	
	public int getUnreadCount()
	{
		return unreadCount;
	}
	
	/**
	 * from is not used; lastfeedtime is the newest cached time, or 0 with no cache.
	 */
	public void requestFeedList(int from)
	{
		// 以本地最新一条说说的时间作为lastfeedtime
		int lastFeedTime = 0;
		if(feeds!=null&&feeds.size()>0)
		{
			lastFeedTime = ((QZoneViewFeed)feeds.get(0)).time;
		}
		Bundle requestData= new Bundle();
		requestData.putInt("lastfeedtime", lastFeedTime);
		requestData.putInt("QZ_requestTyPe", 1);
		QZoneNetCMD request = new QZoneNetCMD(requestData,this);
		request.startNetTask();
	}
	
	public List getFeeds()
	{
		return feeds;
	}
	
	
	/**
	 * Other timefrom values keep pendingFeeds and cachedTimestamp, so the reply merge and the
	 * request still use what loadMoreFriendFeeds set.
	 */
	public void requestFriendFeeds(int timefrom)
	{
		// 如果timefrom=0 或者 timefrom=0X7FFFFFFF
		// 不使用待合并的说说和缓存的时间戳
		if(timefrom==0||timefrom==Integer.MAX_VALUE)
		{
			pendingFeeds=null;
			cachedTimestamp="";
		}
		
		Bundle requestData= new Bundle();
		requestData.putInt("aftertimestamp", timefrom);
		requestData.putInt("QZ_requestTyPe", 2);
		QZoneNetCMD request = new QZoneNetCMD(requestData,this);
		request.startNetTask();
	}
	
	
	/**
	 * Works like getCachedFeeds for friend feeds, with the friend store, mode 1 merges and a fresh
	 * friend request.
	 */
	public synchronized List getCachedFriendFeeds()
	{
		QZoneCheckData checkData = QZoneCheckData.getInstance();
		long uin=checkData.getUin();
		
		if(uin<=0)
			return null;
		List localFeeds=null;
		if(friendFeeds==null)
		{
			List storedFeeds=FeedPassvAccess.getInstance().loadFeeds(uin,Integer.MAX_VALUE, initialFriendLoadCount);
			
			if(storedFeeds!=null&&storedFeeds.size()>0)
			{
				friendFeeds=mergeFeeds(storedFeeds, friendFeeds, 1);
			}
			
			requestFriendFeeds(0);
		}
		if(friendFeeds!=null)
		{
			localFeeds = new ArrayList();
			for(int i=0;i<friendFeeds.size()&&i<maxCachedFriendFeeds;i++)
				localFeeds.add(friendFeeds.get(i));
		}
		if(localFeeds!=null&&localFeeds.size()>=maxCachedFriendFeeds)
		{
			hasMoreFriendFeeds=false;
		}
		this.preloadPortraits(localFeeds);
		return localFeeds;		
	}
	
	public boolean hasMoreFriendFeeds()
	{
		return hasMoreFriendFeeds;
	}
	
	/**
	 * Reads up to friendPageSize stored friend feeds starting at the oldest cached time. A full
	 * page is merged and returns true; a partial page without a trailing marker is merged and
	 * returns false.
	 */
	public boolean loadMoreFriendFeeds()
	{
		if(friendFeeds==null||friendFeeds.size()==0)
		{ 
			this.notifyUiObserver(324);
			this.notifyUiObserver(10003);
			return false;
		}
		if(!hasMoreFriendFeeds())
		{
			this.notifyUiObserver(324);
			this.notifyUiObserver(10003);
			return false;
		}
		int lastFeedTime=((QZoneViewFeed)friendFeeds.get(friendFeeds.size()-1)).time;
		List loadedFeeds = FeedPassvAccess.getInstance().loadFeeds(QZoneCheckData.getInstance().getUin(), lastFeedTime, friendPageSize);
		
		if(loadedFeeds.size()>=friendPageSize)
		{
			friendFeeds=mergeFeeds(loadedFeeds, friendFeeds,1);
			notifyUiObserver(324);
			notifyUiObserver(10003);
			
			return true;
		}
		else if(loadedFeeds.size()>0&&((QzoneFeed)loadedFeeds.get(loadedFeeds.size()-1)).feedName.compareToIgnoreCase("MoreFeed")!=0)
		{
			friendFeeds=mergeFeeds(loadedFeeds, friendFeeds,1);
			notifyUiObserver(324);
			notifyUiObserver(10003);
			return false;
		}
		
		// Otherwise leading markers are stripped and the rest becomes pendingFeeds, and the
		// network is asked for feeds from timefrom.
		while(loadedFeeds.size()>0&&((QzoneFeed)loadedFeeds.get(0)).feedName.compareToIgnoreCase("MoreFeed")==0)
			loadedFeeds.remove(0);
		// By default timefrom is the oldest cached time minus one; with pending feeds it is the
		// pubDate of the entry just before the last one, so for ten stored entries it is index
		// 8's.
		int timefrom = ((QZoneViewFeed)friendFeeds.get(friendFeeds.size()-1)).time-1;
		
		if(loadedFeeds.size()>0)
		{
			pendingFeeds=loadedFeeds;
			timefrom=((QzoneFeed)loadedFeeds.get(loadedFeeds.size()-2)).pubDate;
		}			
		cachedTimestamp=String.valueOf(timefrom)+","+String.valueOf(Integer.MAX_VALUE);
		requestFriendFeeds(timefrom);
		
		return true;
	}
	
	
	

}
