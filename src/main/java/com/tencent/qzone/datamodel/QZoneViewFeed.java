package com.tencent.qzone.datamodel;

import cannon.BlogFeed;
import cannon.CommentFeed;
import cannon.MessageFeed;
import cannon.Mood;
import cannon.MoodFeed;
import cannon.PhotoCommentFeed;
import cannon.PhotoUploadFeed;

/**
 * Data holder for one feed entry. Fields are package-private and filled by classes in this
 * package. count and summary have no getters, and content is public.
 */
public class QZoneViewFeed
{
	int type;
	int time;
	/** Which application the feed comes from, taken from the server feed's type byte. */
	int appid;
	/** The name of the user the feed is about. */
	String info;
	long uin;
	/** "MoodFeed", "BlogFeed", ... as sent by the server. */
	String feedType;
	/** time, "_", feedType and uin joined; identifies the feed. */
	public String feedKey;
	String title;
	int status;
	int count;
	String summary;
	BlogFeed blogFeed;
	MessageFeed messageFeed;
	MoodFeed moodFeed;
	PhotoUploadFeed photoUploadFeed;
	PhotoCommentFeed photoCommentFeed;
	CommentFeed commentFeed;
	Mood mood;
	public String content;

	public int getType()
	{
		return type;
	}
	public long getTime()
	{
		return time;
	}
	public String getTitle()
	{
		return title;
	}
	public int getStatus()
	{
		return status;
	}
	public BlogFeed getBlogFeed()
	{
		return blogFeed;
	}
	public MessageFeed getMessageFeed()
	{
		return messageFeed;
	}
	public MoodFeed getMoodFeed()
	{
		return moodFeed;
	}
	public PhotoUploadFeed getPhotoUploadFeed()
	{
		return photoUploadFeed;
	}
	public PhotoCommentFeed getPhotoCommentFeed()
	{
		return photoCommentFeed;
	}
	public CommentFeed getCommentFeed()
	{
		return commentFeed;
	}
	public Mood getMood()
	{
		return mood;
	}
	public long getUin()
	{
		return uin;
	}
	public String getUserName()
	{
		return info;
	}
	public int getPubDate()
	{
		return time;
	}
	public String getSource()
	{
		return String.valueOf(appid);
	}
}
