/*
 * Holds one feed entry and converts it to and from the JCE tagged binary form, carrying mood,
 * comment, reply-list, rich-content and forwarded-original fields. Reading fills tags 1 through 31
 * in ascending order through the setters. Writing emits the same tags in the same order, and the
 * display method renders the same fields as labelled text. Only tags 1 to 3 are required on read.
 * The reply list at tag 11 is decoded as Mood structs through a static prototype list shared by
 * all instances.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class MoodFeed extends JceStruct {
	/**
	 * Created once on the first read and shared across all MoodFeed instances. Its single element
	 * is a Mood, so the list at tag 11 is decoded as Mood structs, unlike Mood's own reply list,
	 * which uses CommentReply.
	 */
	static ArrayList defaultMoods;

	/**
	 * Field initializers run before this body, so each setter receives its declared default (byte
	 * 0 for type, 0 for moodUin, null for replyList) and nothing changes.
	 */
	public MoodFeed() {
		setType(this.type);
		setMoodId(this.moodId);
		setMood(this.mood);
		setCmt(this.cmt);
		setReplyCount(this.replyCount);
		setMoodUin(this.moodUin);
		setMoodNick(this.moodNick);
		setCmtNick(this.cmtNick);
		setCmtUin(this.cmtUin);
		setCmtTime(this.cmtTime);
		setReplyList(this.replyList);
		setAct(this.act);
		setCmtNum(this.cmtNum);
		setCmtId(this.cmtId);
		setStringMoodId(this.stringMoodId);
		setStringCmtId(this.stringCmtId);
		setRichType(this.richType);
		setSourceName(this.sourceName);
		setUrl1(this.url1);
		setUrl2(this.url2);
		setReplyListSize(this.replyListSize);
		setIsForward(this.isForward);
		setLastFwdContent(this.lastFwdContent);
		setOriSourceName(this.oriSourceName);
		setOriName(this.oriName);
		setOriUin(this.oriUin);
		setOriTime(this.oriTime);
		setOriSum(this.oriSum);
		setOriMoodId(this.oriMoodId);
		setOriT1Source(this.oriT1Source);
		setT1Source(this.t1Source);
	}

	/**
	 * Returns moodUin as stored; a fresh entry gives 0 until a value is set or read at tag 6.
	 */
	public long getMoodUin() {
		return this.moodUin;
	}

	public void setType(byte paramByte) {
		this.type = paramByte;
	}

	public void setReplyCount(int paramInt) {
		this.replyCount = paramInt;
	}

	public void setMoodUin(long paramLong) {
		this.moodUin = paramLong;
	}

	@Override
	public void a(JceInputStream paramJceInputStream) {
		setType(paramJceInputStream.a(this.type, 1, true));
		setMoodId(paramJceInputStream.a(2, true));
		setMood(paramJceInputStream.a(3, true));
		setCmt(paramJceInputStream.a(4, false));
		setReplyCount(paramJceInputStream.a(this.replyCount, 5, false));
		setMoodUin(paramJceInputStream.a(this.moodUin, 6, false));
		setMoodNick(paramJceInputStream.a(7, false));
		setCmtNick(paramJceInputStream.a(8, false));
		setCmtUin(paramJceInputStream.a(this.cmtUin, 9, false));
		setCmtTime(paramJceInputStream.a(this.cmtTime, 10, false));
		// The single prototype element tells the stream which struct type the list holds
		if (defaultMoods == null) {
			defaultMoods = new ArrayList<>();
			Mood mood = new Mood();
			defaultMoods.add(mood);
		}
		// Tag 11 is read as a list of Mood, using the prototype above, and cast back from Object
		// before being stored as replyList.
		setReplyList((ArrayList) paramJceInputStream.a((Object) defaultMoods, 11, false));
		setAct(paramJceInputStream.a(this.act, 12, false));
		setCmtNum(paramJceInputStream.a(this.cmtNum, 13, false));
		setCmtId(paramJceInputStream.a(14, false));
		setStringMoodId(paramJceInputStream.a(15, false));
		setStringCmtId(paramJceInputStream.a(16, false));
		setRichType(paramJceInputStream.a(this.richType, 17, false));
		setSourceName(paramJceInputStream.a(18, false));
		setUrl1(paramJceInputStream.a(19, false));
		setUrl2(paramJceInputStream.a(20, false));
		setReplyListSize(paramJceInputStream.a(this.replyListSize, 21, false));
		setIsForward(paramJceInputStream.a(this.isForward, 22, false));
		setLastFwdContent(paramJceInputStream.a(23, false));
		setOriSourceName(paramJceInputStream.a(24, false));
		setOriName(paramJceInputStream.a(25, false));
		setOriUin(paramJceInputStream.a(this.oriUin, 26, false));
		setOriTime(paramJceInputStream.a(this.oriTime, 27, false));
		setOriSum(paramJceInputStream.a(this.oriSum, 28, false));
		setOriMoodId(paramJceInputStream.a(29, false));
		setOriT1Source(paramJceInputStream.a(this.oriT1Source, 30, false));
		setT1Source(paramJceInputStream.a(this.t1Source, 31, false));
	}

	@Override
	public void a(JceOutputStream paramJceOutputStream) {
		// The byte field goes through the stream's b method rather than the a overloads used for
		// every other field here.
		paramJceOutputStream.b(this.type, 1);
		paramJceOutputStream.a(this.moodId, 2);
		paramJceOutputStream.a(this.mood, 3);
		if (this.cmt != null)
			paramJceOutputStream.a(this.cmt, 4);
		paramJceOutputStream.a(this.replyCount, 5);
		paramJceOutputStream.a(this.moodUin, 6);
		if (this.moodNick != null)
			paramJceOutputStream.a(this.moodNick, 7);
		if (this.cmtNick != null)
			paramJceOutputStream.a(this.cmtNick, 8);
		paramJceOutputStream.a(this.cmtUin, 9);
		paramJceOutputStream.a(this.cmtTime, 10);
		if (this.replyList != null)
			paramJceOutputStream.a(this.replyList, 11);
		paramJceOutputStream.a(this.act, 12);
		paramJceOutputStream.a(this.cmtNum, 13);
		if (this.cmtId != null)
			paramJceOutputStream.a(this.cmtId, 14);
		if (this.stringMoodId != null)
			paramJceOutputStream.a(this.stringMoodId, 15);
		if (this.stringCmtId != null)
			paramJceOutputStream.a(this.stringCmtId, 16);
		paramJceOutputStream.a(this.richType, 17);
		if (this.sourceName != null)
			paramJceOutputStream.a(this.sourceName, 18);
		if (this.url1 != null)
			paramJceOutputStream.a(this.url1, 19);
		if (this.url2 != null)
			paramJceOutputStream.a(this.url2, 20);
		paramJceOutputStream.a(this.replyListSize, 21);
		paramJceOutputStream.a(this.isForward, 22);
		if (this.lastFwdContent != null)
			paramJceOutputStream.a(this.lastFwdContent, 23);
		if (this.oriSourceName != null)
			paramJceOutputStream.a(this.oriSourceName, 24);
		if (this.oriName != null)
			paramJceOutputStream.a(this.oriName, 25);
		paramJceOutputStream.a(this.oriUin, 26);
		paramJceOutputStream.a(this.oriTime, 27);
		paramJceOutputStream.a(this.oriSum, 28);
		if (this.oriMoodId != null)
			paramJceOutputStream.a(this.oriMoodId, 29);
		paramJceOutputStream.a(this.oriT1Source, 30);
		paramJceOutputStream.a(this.t1Source, 31);
	}

	public void setMoodId(String paramString) {
		this.moodId = paramString;
	}

	@Override
	public void a(StringBuilder paramStringBuilder, int paramInt) {
		JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
		localJceDisplayer.a(this.type, "type");
		localJceDisplayer.a(this.moodId, "moodid");
		localJceDisplayer.a(this.mood, "mood");
		localJceDisplayer.a(this.cmt, "cmt");
		localJceDisplayer.a(this.replyCount, "replycount");
		localJceDisplayer.a(this.moodUin, "mooduin");
		localJceDisplayer.a(this.moodNick, "moodnick");
		localJceDisplayer.a(this.cmtNick, "cmtnick");
		localJceDisplayer.a(this.cmtUin, "cmtuin");
		localJceDisplayer.a(this.cmtTime, "cmttime");
		localJceDisplayer.a(this.replyList, "replylist");
		localJceDisplayer.a(this.act, "act");
		localJceDisplayer.a(this.cmtNum, "cmtnum");
		localJceDisplayer.a(this.cmtId, "cmtid");
		localJceDisplayer.a(this.stringMoodId, "stringmoodid");
		localJceDisplayer.a(this.stringCmtId, "stringcmtid");
		localJceDisplayer.a(this.richType, "richtype");
		localJceDisplayer.a(this.sourceName, "sourcename");
		localJceDisplayer.a(this.url1, "url1");
		localJceDisplayer.a(this.url2, "url2");
		localJceDisplayer.a(this.replyListSize, "replistsize");
		localJceDisplayer.a(this.isForward, "isforward");
		localJceDisplayer.a(this.lastFwdContent, "lastfwdcontent");
		localJceDisplayer.a(this.oriSourceName, "orisourcename");
		localJceDisplayer.a(this.oriName, "oriname");
		localJceDisplayer.a(this.oriUin, "oriuin");
		localJceDisplayer.a(this.oriTime, "oritime");
		localJceDisplayer.a(this.oriSum, "orisum");
		localJceDisplayer.a(this.oriMoodId, "orimoodid");
		localJceDisplayer.a(this.oriT1Source, "orit1source");
		localJceDisplayer.a(this.t1Source, "t1source");
	}

	public void setReplyList(ArrayList paramArrayList) {
		this.replyList = paramArrayList;
	}

	public void setIsForward(boolean paramBoolean) {
		this.isForward = paramBoolean;
	}

	public void setCmtTime(int paramInt) {
		this.cmtTime = paramInt;
	}

	public void setCmtUin(long paramLong) {
		this.cmtUin = paramLong;
	}

	public void setMood(String paramString) {
		this.mood = paramString;
	}

	public void setAct(int paramInt) {
		this.act = paramInt;
	}

	public void setOriUin(long paramLong) {
		this.oriUin = paramLong;
	}

	public void setCmt(String paramString) {
		this.cmt = paramString;
	}

	@Override
	public Object clone() {
		Object localObject = null;
		try {
			localObject = super.clone();
		} catch (CloneNotSupportedException localCloneNotSupportedException) {
			assert (false);
		}
		return localObject;
	}

	public void setCmtNum(int paramInt) {
		this.cmtNum = paramInt;
	}

	public void setMoodNick(String paramString) {
		this.moodNick = paramString;
	}

	public void setRichType(int paramInt) {
		this.richType = paramInt;
	}

	public void setCmtNick(String paramString) {
		this.cmtNick = paramString;
	}

	@Override
	public boolean equals(Object paramObject) {
		// Cast without a type or null check, so a non-MoodFeed argument throws ClassCastException
		// and null throws NullPointerException instead of returning false.
		MoodFeed localMoodFeed = (MoodFeed) paramObject;
		// Compares all 31 serialized fields through JceUtil.a in tag order and short-circuits at
		// the first difference. For example, two entries with different type values fail at the
		// first comparison, before any string is examined.
		return (JceUtil.a(this.type, localMoodFeed.type)) && (JceUtil.a(this.moodId, localMoodFeed.moodId))
				&& (JceUtil.a(this.mood, localMoodFeed.mood)) && (JceUtil.a(this.cmt, localMoodFeed.cmt))
				&& (JceUtil.a(this.replyCount, localMoodFeed.replyCount))
				&& (JceUtil.a(this.moodUin, localMoodFeed.moodUin))
				&& (JceUtil.a(this.moodNick, localMoodFeed.moodNick))
				&& (JceUtil.a(this.cmtNick, localMoodFeed.cmtNick)) && (JceUtil.a(this.cmtUin, localMoodFeed.cmtUin))
				&& (JceUtil.a(this.cmtTime, localMoodFeed.cmtTime))
				&& (JceUtil.a(this.replyList, localMoodFeed.replyList)) && (JceUtil.a(this.act, localMoodFeed.act))
				&& (JceUtil.a(this.cmtNum, localMoodFeed.cmtNum)) && (JceUtil.a(this.cmtId, localMoodFeed.cmtId))
				&& (JceUtil.a(this.stringMoodId, localMoodFeed.stringMoodId))
				&& (JceUtil.a(this.stringCmtId, localMoodFeed.stringCmtId))
				&& (JceUtil.a(this.richType, localMoodFeed.richType))
				&& (JceUtil.a(this.sourceName, localMoodFeed.sourceName)) && (JceUtil.a(this.url1, localMoodFeed.url1))
				&& (JceUtil.a(this.url2, localMoodFeed.url2))
				&& (JceUtil.a(this.replyListSize, localMoodFeed.replyListSize))
				&& (JceUtil.a(this.isForward, localMoodFeed.isForward))
				&& (JceUtil.a(this.lastFwdContent, localMoodFeed.lastFwdContent))
				&& (JceUtil.a(this.oriSourceName, localMoodFeed.oriSourceName))
				&& (JceUtil.a(this.oriName, localMoodFeed.oriName)) && (JceUtil.a(this.oriUin, localMoodFeed.oriUin))
				&& (JceUtil.a(this.oriTime, localMoodFeed.oriTime)) && (JceUtil.a(this.oriSum, localMoodFeed.oriSum))
				&& (JceUtil.a(this.oriMoodId, localMoodFeed.oriMoodId))
				&& (JceUtil.a(this.oriT1Source, localMoodFeed.oriT1Source))
				&& (JceUtil.a(this.t1Source, localMoodFeed.t1Source));
	}

	public void setReplyListSize(int paramInt) {
		this.replyListSize = paramInt;
	}

	public void setCmtId(String paramString) {
		this.cmtId = paramString;
	}

	public void setOriTime(int paramInt) {
		this.oriTime = paramInt;
	}

	public void setStringMoodId(String paramString) {
		this.stringMoodId = paramString;
	}

	public void setOriSum(int paramInt) {
		this.oriSum = paramInt;
	}

	public void setStringCmtId(String paramString) {
		this.stringCmtId = paramString;
	}

	public void setOriT1Source(int paramInt) {
		this.oriT1Source = paramInt;
	}

	public void setSourceName(String paramString) {
		this.sourceName = paramString;
	}

	public void setT1Source(int paramInt) {
		this.t1Source = paramInt;
	}

	public void setUrl1(String paramString) {
		this.url1 = paramString;
	}

	public void setUrl2(String paramString) {
		this.url2 = paramString;
	}

	public void setLastFwdContent(String paramString) {
		this.lastFwdContent = paramString;
	}

	public void setOriSourceName(String paramString) {
		this.oriSourceName = paramString;
	}

	public void setOriName(String paramString) {
		this.oriName = paramString;
	}

	public void setOriMoodId(String paramString) {
		this.oriMoodId = paramString;
	}

	/**
	 * A byte, so it is read with a byte default and written through b. Only values from -128 to
	 * 127 fit.
	 */
	public byte type = 0;
	public String moodId = "";
	public String mood = "";
	public String cmt = "";
	public int replyCount = 0;
	public long moodUin = 0L;
	public String moodNick = "";
	public String cmtNick = "";
	public long cmtUin = 0L;
	public int cmtTime = 0;
	/**
	 * Starts null, so tag 11 is omitted on write until a list is set or read.
	 */
	public ArrayList replyList = null;
	public int act = 0;
	public int cmtNum = 0;
	public String cmtId = "";
	public String stringMoodId = "";
	public String stringCmtId = "";
	public int richType = 0;
	public String sourceName = "";
	public String url1 = "";
	public String url2 = "";
	public int replyListSize = 0;
	/**
	 * Starts true, so a fresh entry reports true until tag 22 is read or the setter is called.
	 */
	public boolean isForward = true;
	public String lastFwdContent = "";
	public String oriSourceName = "";
	public String oriName = "";
	public long oriUin = 0L;
	public int oriTime = 0;
	public int oriSum = 0;
	public String oriMoodId = "";
	public int oriT1Source = 0;
	public int t1Source = 0;
}
