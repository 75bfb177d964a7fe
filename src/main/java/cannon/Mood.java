/*
 * Holds one mood post and converts it to and from the JCE tagged binary form, covering its author,
 * content, reply list and forwarded-original fields. Reading pulls tags 1 through 23 in ascending
 * order into the fields through the setters. Writing emits the same tags in the same order, and
 * the display method renders the same fields as labelled text. Tags 1 to 7 are read as required
 * and the rest as optional. The reply list is decoded through a static prototype list holding one
 * CommentReply, shared by all instances.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class Mood extends JceStruct {
	/**
	 * Built lazily on the first read and then shared by every Mood instance, so later reads hand
	 * the stream the same one-element list instead of building a new prototype.
	 */
	static ArrayList defaultReplies;

	/**
	 * Field initializers run before this body, so each setter receives the declared default (0 for
	 * uin, "" for nickname, null for replyList) and the fields end up unchanged.
	 */
	public Mood() {
		setUin(this.uin);
		setNickname(this.nickname);
		setMoodId(this.moodId);
		setEmotion(this.emotion);
		setContent(this.content);
		setPubDate(this.pubDate);
		setReplyCount(this.replyCount);
		setTid(this.tid);
		setReplyList(this.replyList);
		setReplyListSize(this.replyListSize);
		setIsForward(this.isForward);
		setOriContent(this.oriContent);
		setOriSourceName(this.oriSourceName);
		setOriUinName(this.oriUinName);
		setOriUin(this.oriUin);
		setOriCreateTime(this.oriCreateTime);
		setOriSum(this.oriSum);
		setOriTid(this.oriTid);
		setRichType(this.richType);
		setRichVal1(this.richVal1);
		setRichVal2(this.richVal2);
		setOriT1Source(this.oriT1Source);
		setT1Source(this.t1Source);
	}

	public void setEmotion(int paramInt) {
		this.emotion = paramInt;
	}

	public void setUin(long paramLong) {
		this.uin = paramLong;
	}

	@Override
	public void a(JceInputStream paramJceInputStream) {
		setUin(paramJceInputStream.a(this.uin, 1, true));
		setNickname(paramJceInputStream.a(2, true));
		setMoodId(paramJceInputStream.a(3, true));
		setEmotion(paramJceInputStream.a(this.emotion, 4, true));
		setContent(paramJceInputStream.a(5, true));
		setPubDate(paramJceInputStream.a(this.pubDate, 6, true));
		setReplyCount(paramJceInputStream.a(this.replyCount, 7, true));
		setTid(paramJceInputStream.a(8, false));
		// The single prototype element tells the stream which struct type the list holds
		if (defaultReplies == null) {
			defaultReplies = new ArrayList<>();
			CommentReply reply = new CommentReply();
			defaultReplies.add(reply);
		}
		// The stream returns Object, so the list read at tag 9 is cast back to ArrayList before it
		// is stored as replyList.
		setReplyList((ArrayList) paramJceInputStream.a((Object) defaultReplies, 9, false));
		setReplyListSize(paramJceInputStream.a(this.replyListSize, 10, false));
		setIsForward(paramJceInputStream.a(this.isForward, 11, false));
		setOriContent(paramJceInputStream.a(12, false));
		setOriSourceName(paramJceInputStream.a(13, false));
		setOriUinName(paramJceInputStream.a(14, false));
		setOriUin(paramJceInputStream.a(this.oriUin, 15, false));
		setOriCreateTime(paramJceInputStream.a(this.oriCreateTime, 16, false));
		setOriSum(paramJceInputStream.a(this.oriSum, 17, false));
		setOriTid(paramJceInputStream.a(18, false));
		setRichType(paramJceInputStream.a(this.richType, 19, false));
		setRichVal1(paramJceInputStream.a(20, false));
		setRichVal2(paramJceInputStream.a(21, false));
		setOriT1Source(paramJceInputStream.a(this.oriT1Source, 22, false));
		setT1Source(paramJceInputStream.a(this.t1Source, 23, false));
	}

	@Override
	public void a(JceOutputStream paramJceOutputStream) {
		paramJceOutputStream.a(this.uin, 1);
		paramJceOutputStream.a(this.nickname, 2);
		paramJceOutputStream.a(this.moodId, 3);
		paramJceOutputStream.a(this.emotion, 4);
		paramJceOutputStream.a(this.content, 5);
		paramJceOutputStream.a(this.pubDate, 6);
		paramJceOutputStream.a(this.replyCount, 7);
		if (this.tid != null)
			paramJceOutputStream.a(this.tid, 8);
		if (this.replyList != null)
			paramJceOutputStream.a(this.replyList, 9);
		paramJceOutputStream.a(this.replyListSize, 10);
		paramJceOutputStream.a(this.isForward, 11);
		if (this.oriContent != null)
			paramJceOutputStream.a(this.oriContent, 12);
		if (this.oriSourceName != null)
			paramJceOutputStream.a(this.oriSourceName, 13);
		if (this.oriUinName != null)
			paramJceOutputStream.a(this.oriUinName, 14);
		paramJceOutputStream.a(this.oriUin, 15);
		paramJceOutputStream.a(this.oriCreateTime, 16);
		paramJceOutputStream.a(this.oriSum, 17);
		if (this.oriTid != null)
			paramJceOutputStream.a(this.oriTid, 18);
		paramJceOutputStream.a(this.richType, 19);
		if (this.richVal1 != null)
			paramJceOutputStream.a(this.richVal1, 20);
		if (this.richVal2 != null)
			paramJceOutputStream.a(this.richVal2, 21);
		paramJceOutputStream.a(this.oriT1Source, 22);
		paramJceOutputStream.a(this.t1Source, 23);
	}

	public void setNickname(String paramString) {
		this.nickname = paramString;
	}

	@Override
	public void a(StringBuilder paramStringBuilder, int paramInt) {
		JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
		localJceDisplayer.a(this.uin, "uin");
		localJceDisplayer.a(this.nickname, "nickname");
		localJceDisplayer.a(this.moodId, "moodid");
		localJceDisplayer.a(this.emotion, "emotion");
		localJceDisplayer.a(this.content, "content");
		localJceDisplayer.a(this.pubDate, "pubdate");
		localJceDisplayer.a(this.replyCount, "replycount");
		localJceDisplayer.a(this.tid, "tid");
		localJceDisplayer.a(this.replyList, "replylist");
		localJceDisplayer.a(this.replyListSize, "replistsize");
		localJceDisplayer.a(this.isForward, "isforward");
		localJceDisplayer.a(this.oriContent, "oricontent");
		localJceDisplayer.a(this.oriSourceName, "orisourcename");
		localJceDisplayer.a(this.oriUinName, "oriuinname");
		localJceDisplayer.a(this.oriUin, "oriuin");
		localJceDisplayer.a(this.oriCreateTime, "oricreatetime");
		localJceDisplayer.a(this.oriSum, "orisum");
		localJceDisplayer.a(this.oriTid, "oritid");
		localJceDisplayer.a(this.richType, "richtype");
		localJceDisplayer.a(this.richVal1, "richval1");
		localJceDisplayer.a(this.richVal2, "richval2");
		localJceDisplayer.a(this.oriT1Source, "orit1source");
		localJceDisplayer.a(this.t1Source, "t1source");
	}

	public void setReplyList(ArrayList paramArrayList) {
		this.replyList = paramArrayList;
	}

	public void setIsForward(boolean paramBoolean) {
		this.isForward = paramBoolean;
	}

	public void setPubDate(int paramInt) {
		this.pubDate = paramInt;
	}

	public void setOriUin(long paramLong) {
		this.oriUin = paramLong;
	}

	public void setMoodId(String paramString) {
		this.moodId = paramString;
	}

	public void setReplyCount(int paramInt) {
		this.replyCount = paramInt;
	}

	public void setContent(String paramString) {
		this.content = paramString;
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

	public void setReplyListSize(int paramInt) {
		this.replyListSize = paramInt;
	}

	public void setTid(String paramString) {
		this.tid = paramString;
	}

	public void setOriCreateTime(int paramInt) {
		this.oriCreateTime = paramInt;
	}

	public void setOriContent(String paramString) {
		this.oriContent = paramString;
	}

	@Override
	public boolean equals(Object paramObject) {
		// The argument is cast without a type or null check, so a non-Mood argument throws
		// ClassCastException and null throws NullPointerException rather than yielding false.
		Mood localMood = (Mood) paramObject;
		// Compares all 23 serialized fields pairwise through JceUtil.a in tag order and stops at
		// the first mismatch. replyList is compared as a whole object through the same helper.
		return (JceUtil.a(this.uin, localMood.uin)) && (JceUtil.a(this.nickname, localMood.nickname))
				&& (JceUtil.a(this.moodId, localMood.moodId)) && (JceUtil.a(this.emotion, localMood.emotion))
				&& (JceUtil.a(this.content, localMood.content)) && (JceUtil.a(this.pubDate, localMood.pubDate))
				&& (JceUtil.a(this.replyCount, localMood.replyCount)) && (JceUtil.a(this.tid, localMood.tid))
				&& (JceUtil.a(this.replyList, localMood.replyList))
				&& (JceUtil.a(this.replyListSize, localMood.replyListSize))
				&& (JceUtil.a(this.isForward, localMood.isForward))
				&& (JceUtil.a(this.oriContent, localMood.oriContent))
				&& (JceUtil.a(this.oriSourceName, localMood.oriSourceName))
				&& (JceUtil.a(this.oriUinName, localMood.oriUinName)) && (JceUtil.a(this.oriUin, localMood.oriUin))
				&& (JceUtil.a(this.oriCreateTime, localMood.oriCreateTime))
				&& (JceUtil.a(this.oriSum, localMood.oriSum)) && (JceUtil.a(this.oriTid, localMood.oriTid))
				&& (JceUtil.a(this.richType, localMood.richType)) && (JceUtil.a(this.richVal1, localMood.richVal1))
				&& (JceUtil.a(this.richVal2, localMood.richVal2))
				&& (JceUtil.a(this.oriT1Source, localMood.oriT1Source))
				&& (JceUtil.a(this.t1Source, localMood.t1Source));
	}

	public void setOriSum(int paramInt) {
		this.oriSum = paramInt;
	}

	public void setOriSourceName(String paramString) {
		this.oriSourceName = paramString;
	}

	public void setRichType(int paramInt) {
		this.richType = paramInt;
	}

	public void setOriUinName(String paramString) {
		this.oriUinName = paramString;
	}

	public void setOriT1Source(int paramInt) {
		this.oriT1Source = paramInt;
	}

	public void setOriTid(String paramString) {
		this.oriTid = paramString;
	}

	public void setT1Source(int paramInt) {
		this.t1Source = paramInt;
	}

	public void setRichVal1(String paramString) {
		this.richVal1 = paramString;
	}

	public void setRichVal2(String paramString) {
		this.richVal2 = paramString;
	}

	/**
	 * These defaults are both the values a fresh object writes and the type hints passed when
	 * reading. Strings start as "", so the writer's null checks pass unless a caller or the reader
	 * stores null.
	 */
	public long uin = 0L;
	public String nickname = "";
	public String moodId = "";
	public int emotion = 0;
	public String content = "";
	public int pubDate = 0;
	public int replyCount = 0;
	public String tid = "";
	/**
	 * Starts null, so tag 9 is left out of the output until a list is set or read.
	 */
	public ArrayList replyList = null;
	public int replyListSize = 0;
	/**
	 * Starts true, so a fresh Mood reports true until a different value is set or read at tag 11.
	 */
	public boolean isForward = true;
	public String oriContent = "";
	public String oriSourceName = "";
	public String oriUinName = "";
	public long oriUin = 0L;
	public int oriCreateTime = 0;
	public int oriSum = 0;
	public String oriTid = "";
	public int richType = 0;
	public String richVal1 = "";
	public String richVal2 = "";
	public int oriT1Source = 0;
	public int t1Source = 0;
}
