package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * Fields are numbered 1 to 12. replyCount and replyListSize are stored on their own, and nothing
 * here ties them to replyList.size().
 */
public final class BlogComment extends JceStruct {

	/**
	 * Initializers run first, so these calls store the defaults again, including a null replyList.
	 */
	public BlogComment() {
		setBlogId(blogId);
		setCmtId(cmtId);
		setUserId(userId);
		setUserName(userName);
		setContent(content);
		setPubDate(pubDate);
		setSign(sign);
		setArchive(archive);
		setEffect(effect);
		setReplyList(replyList);
		setReplyCount(replyCount);
		setReplyListSize(replyListSize);
	}

	public void setBlogId(int i) {
		blogId = i;
	}

	@Override
	public boolean equals(Object obj) {
		BlogComment other = (BlogComment) obj;
		return JceUtil.a(blogId, other.blogId)
				&& JceUtil.a(cmtId, other.cmtId)
				&& JceUtil.a(userId, other.userId)
				&& JceUtil.a(userName, other.userName)
				&& JceUtil.a(content, other.content)
				&& JceUtil.a(pubDate, other.pubDate)
				&& JceUtil.a(sign, other.sign)
				&& JceUtil.a(archive, other.archive)
				&& JceUtil.a(effect, other.effect)
				&& JceUtil.a(replyList, other.replyList)
				&& JceUtil.a(replyCount, other.replyCount)
				&& JceUtil.a(replyListSize, other.replyListSize);
	}

	public void setUserId(long l) {
		userId = l;
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return obj;
	}

	public void setArchive(int i) {
		archive = i;
	}

	public void setEffect(int i) {
		effect = i;
	}

	@Override
	public void readFrom(JceInputStream stream) {
		setBlogId(stream.a(blogId, 1, true));
		setCmtId(stream.a(cmtId, 2, true));
		setUserId(stream.a(userId, 3, true));
		setUserName(stream.a(4, true));
		setContent(stream.a(5, true));
		setPubDate(stream.a(pubDate, 6, true));
		setSign(stream.a(7, false));
		setArchive(stream.a(archive, 8, false));
		setEffect(stream.a(effect, 9, false));
		// The template is static: it is built with a single CommentReply on the first readFrom,
		// then shared by every later call and every instance.
		if (replyTemplate == null) {
			replyTemplate = new ArrayList();
			CommentReply reply = new CommentReply();
			replyTemplate.add(reply);
		}
		// Numbers 10 to 12 are read with false, as are 7 to 9; only 1 to 6 are read with true.
		setReplyList((ArrayList) stream.a((Object) replyTemplate, 10, false));
		setReplyCount(stream.a(replyCount, 11, false));
		setReplyListSize(stream.a(replyListSize, 12, false));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.a(blogId, 1);
		stream.a(cmtId, 2);
		stream.a(userId, 3);
		stream.a(userName, 4);
		stream.a(content, 5);
		stream.a(pubDate, 6);
		// A null sign and a null replyList are left out. Since replyList starts null, a fresh
		// comment is written without field 10.
		if (sign != null)
			stream.a(sign, 7);
		stream.a(archive, 8);
		stream.a(effect, 9);
		if (replyList != null)
			stream.a(replyList, 10);
		stream.a(replyCount, 11);
		stream.a(replyListSize, 12);
	}

	public void setUserName(String s) {
		userName = s;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(blogId, "blogid");
		displayer.a(cmtId, "cmtid");
		displayer.a(userId, "userid");
		displayer.a(userName, "username");
		displayer.a(content, "content");
		displayer.a(pubDate, "pubdate");
		displayer.a(sign, "sign");
		displayer.a(archive, "archive");
		displayer.a(effect, "effect");
		displayer.a(replyList, "replylist");
		displayer.a(replyCount, "replyCount");
		displayer.a(replyListSize, "replistsize");
	}

	public void setReplyList(ArrayList list) {
		replyList = list;
	}

	public void setCmtId(int i) {
		cmtId = i;
	}

	public void setContent(String s) {
		content = s;
	}

	public void setPubDate(int i) {
		pubDate = i;
	}

	public void setSign(String s) {
		sign = s;
	}

	public void setReplyCount(int i) {
		replyCount = i;
	}

	public void setReplyListSize(int i) {
		replyListSize = i;
	}

	static ArrayList replyTemplate;
	public int blogId = 0;
	public int cmtId = 0;
	public long userId = 0L;
	public String userName = "";
	public String content = "";
	public int pubDate = 0;
	public String sign = "";
	public int archive = 0;
	public int effect = 0;
	public ArrayList replyList = null;
	public int replyCount = 0;
	public int replyListSize = 0;
}
