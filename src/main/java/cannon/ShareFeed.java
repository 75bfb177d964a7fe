/*
 * Holds one shared item as a tagged JCE structure. readFrom fills the fourteen fields from a
 * JceInputStream under tags 1 to 14, writeTo emits them under the same tags, and display prints
 * them through JceDisplayer. Every read and the constructor pass values through the setters, which
 * only assign. Tags 10, 11 and 12 are read as optional, and writeTo leaves out 10 and 11 when
 * their fields are null. The static cache_imagesList is shared by all instances and is built by
 * the first readFrom.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ShareFeed extends JceStruct
{
	public int type;
	public String title;
	public String reason;
	public long resuin;
	public String reaNickname;
	public String resId;
	public long shareUin;
	public String shareNickname;
	public int shareCount;
	public String albumId;
	public ArrayList imagesList;
	public int imageListSize;
	public String summary;
	public boolean isPassive;

	/**
	 * Every string field starts as an empty string rather than null, so the writes of tags 2, 3,
	 * 5, 6, 8 and 13, which have no null check, get a value unless a setter later stores null;
	 * imagesList alone starts null, so a new object writes no tag 11.
	 */
	public ShareFeed()
	{
		this.type = 0;

		this.title = "";

		this.reason = "";

		this.resuin = 0L;

		this.reaNickname = "";

		this.resId = "";

		this.shareUin = 0L;

		this.shareNickname = "";

		this.shareCount = 0;

		this.albumId = "";

		this.imagesList = null;

		this.imageListSize = 0;

		this.summary = "";

		this.isPassive = true;
		// The setter calls store the values just assigned, so the defaults are the same whichever
		// way they are reached.
		setType(this.type);
		setTitle(this.title);
		setReason(this.reason);
		setResuin(this.resuin);
		setReaNickname(this.reaNickname);
		setResId(this.resId);
		setShareUin(this.shareUin);
		setShareNickname(this.shareNickname);
		setShareCount(this.shareCount);
		setAlbumId(this.albumId);
		setImagesList(this.imagesList);
		setImageListSize(this.imageListSize);
		setSummary(this.summary);
		setIsPassive(this.isPassive);
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setResuin(long resuin)
	{
		this.resuin = resuin;
	}

	@Override
	public void readFrom(JceInputStream stream)
	{
		// For primitives the current field value is passed first so the matching overload and type
		// are chosen, then the tag and the required flag; these tag numbers must match the ones in
		// writeTo.
		setType(stream.read(this.type, 1, true));
		setTitle(stream.readString(2, true));
		setReason(stream.readString(3, true));
		setResuin(stream.read(this.resuin, 4, true));
		setReaNickname(stream.readString(5, true));
		setResId(stream.readString(6, true));
		setShareUin(stream.read(this.shareUin, 7, true));
		setShareNickname(stream.readString(8, true));
		setShareCount(stream.read(this.shareCount, 9, true));
		// From tag 10 on, albumId, imagesList and imageListSize are optional (false), while
		// summary and isPassive after them are required again.
		setAlbumId(stream.readString(10, false));

		// Prototype list telling the stream the element type (String)
		if (cache_imagesList == null)
		{
			// Built once and then reused by every later ShareFeed read, since the field is static.
			cache_imagesList = new ArrayList();
			cache_imagesList.add("");
		}

		// The prototype is passed instead of this.imagesList so the stream has a String element to
		// go by; the result is cast to the raw ArrayList type.
		setImagesList((ArrayList)stream.read(cache_imagesList, 11, false));
		setImageListSize(stream.read(this.imageListSize, 12, false));
		setSummary(stream.readString(13, true));
		setIsPassive(stream.read(this.isPassive, 14, true));
	}

	@Override
	public void writeTo(JceOutputStream stream)
	{
		// Writes in ascending tag order 1 to 14, the same order readFrom reads them.
		stream.write(this.type, 1);
		stream.write(this.title, 2);
		stream.write(this.reason, 3);
		stream.write(this.resuin, 4);
		stream.write(this.reaNickname, 5);
		stream.write(this.resId, 6);
		stream.write(this.shareUin, 7);
		stream.write(this.shareNickname, 8);
		stream.write(this.shareCount, 9);

		// albumId and imagesList are skipped when null, which readFrom accepts because tags 10 and
		// 11 are optional there.
		if (this.albumId != null)
		{
			stream.write(this.albumId, 10);
		}

		if (this.imagesList != null)
		{
			stream.write(this.imagesList, 11);
		}

		// imageListSize is always written, although readFrom treats tag 12 as optional.
		stream.write(this.imageListSize, 12);
		stream.write(this.summary, 13);
		stream.write(this.isPassive, 14);
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void display(StringBuilder builder, int level)
	{
		// Each field is printed under the label given here, at the indent level passed in; the
		// labels, not the field names, are what appear in the output.
		JceDisplayer displayer = new JceDisplayer(builder, level);
		displayer.display(this.type, "type");
		displayer.display(this.title, "title");
		displayer.display(this.reason, "reason");
		displayer.display(this.resuin, "resuin");
		displayer.display(this.reaNickname, "reanickname");
		displayer.display(this.resId, "resid");
		displayer.display(this.shareUin, "shareuin");
		displayer.display(this.shareNickname, "sharenickname");
		displayer.display(this.shareCount, "sharecount");
		displayer.display(this.albumId, "albumId");
		displayer.display(this.imagesList, "imageslist");
		displayer.display(this.imageListSize, "imalistsize");
		displayer.display(this.summary, "summary");
		displayer.display(this.isPassive, "isPassive");
	}

	public void setImagesList(ArrayList imagesList)
	{
		this.imagesList = imagesList;
	}

	public void setIsPassive(boolean isPassive)
	{
		this.isPassive = isPassive;
	}

	public void setShareCount(int shareCount)
	{
		this.shareCount = shareCount;
	}

	public void setShareUin(long shareUin)
	{
		this.shareUin = shareUin;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public void setImageListSize(int imageListSize)
	{
		this.imageListSize = imageListSize;
	}

	public void setReaNickname(String reaNickname)
	{
		this.reaNickname = reaNickname;
	}

	/**
	 * Returns super.clone(); if that throws CloneNotSupportedException, the assert fails when
	 * assertions are enabled, and otherwise null is returned.
	 */
	@Override
	public Object clone()
	{
		Object copy = null;

		try
		{
			copy = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert (false);
		}

		return copy;
	}

	public void setResId(String resId)
	{
		this.resId = resId;
	}

	public void setShareNickname(String shareNickname)
	{
		this.shareNickname = shareNickname;
	}

	/**
	 * Compares all fourteen fields pairwise with JceUtil.equals in tag order and stops at the
	 * first difference.
	 */
	@Override
	public boolean equals(Object other)
	{
		ShareFeed feed = (ShareFeed)other;
		return (JceUtil.equals(this.type, feed.type)) && (JceUtil.equals(this.title, feed.title)) && (JceUtil.equals(this.reason, feed.reason)) && (JceUtil.equals(this.resuin, feed.resuin)) && (JceUtil.equals(this.reaNickname, feed.reaNickname)) && (JceUtil.equals(this.resId, feed.resId)) && (JceUtil.equals(this.shareUin, feed.shareUin)) && (JceUtil.equals(this.shareNickname, feed.shareNickname)) && (JceUtil.equals(this.shareCount, feed.shareCount)) && (JceUtil.equals(this.albumId, feed.albumId)) && (JceUtil.equals(this.imagesList, feed.imagesList)) && (JceUtil.equals(this.imageListSize, feed.imageListSize)) && (JceUtil.equals(this.summary, feed.summary)) && (JceUtil.equals(this.isPassive, feed.isPassive));
	}

	public void setAlbumId(String albumId)
	{
		this.albumId = albumId;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	/**
	 * Prototype list for tag 11, null until the first readFrom; because every instance reads
	 * through it, it must keep holding one String element.
	 */
	static ArrayList cache_imagesList;
}
