package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

/**
 * There are twelve numbered fields. 1 to 7 are read with true and 8 to 12 with false; writeTo
 * writes every field except authorName unconditionally.
 */
public final class BlogInfo extends JceStruct {

	/**
	 * Initializers run first, so these calls just store the declared defaults again.
	 */
	public BlogInfo() {
		setUin(uin);
		setBlogId(blogId);
		setTitle(title);
		setContent(content);
		setSign(sign);
		setCat(cat);
		setPubDate(pubDate);
		setEffect(effect);
		setRead(read);
		setComment(comment);
		setAuthorId(authorId);
		setAuthorName(authorName);
	}

	public void setBlogId(int i) {
		blogId = i;
	}

	public void setUin(long l) {
		uin = l;
	}

	/**
	 * Each number must match the same field in writeTo; a field moved on one side only would land
	 * in the wrong member on the next read.
	 */
	@Override
	public void readFrom(JceInputStream stream) {
		setUin(stream.a(uin, 1, true));
		setBlogId(stream.a(blogId, 2, true));
		setTitle(stream.a(3, true));
		setContent(stream.a(4, true));
		setSign(stream.a(5, true));
		setCat(stream.a(6, true));
		setPubDate(stream.a(pubDate, 7, true));
		setEffect(stream.a(effect, 8, false));
		setRead(stream.a(read, 9, false));
		setComment(stream.a(comment, 10, false));
		setAuthorId(stream.a(authorId, 11, false));
		setAuthorName(stream.a(12, false));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.a(uin, 1);
		stream.a(blogId, 2);
		stream.a(title, 3);
		stream.a(content, 4);
		stream.a(sign, 5);
		stream.a(cat, 6);
		stream.a(pubDate, 7);
		stream.a(effect, 8);
		stream.a(read, 9);
		stream.a(comment, 10);
		stream.a(authorId, 11);
		// authorName is the only field left out when null.
		if (authorName != null)
			stream.a(authorName, 12);
	}

	public void setTitle(String s) {
		title = s;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(uin, "uin");
		displayer.a(blogId, "blogid");
		displayer.a(title, "title");
		displayer.a(content, "content");
		displayer.a(sign, "sign");
		displayer.a(cat, "cat");
		displayer.a(pubDate, "pubdate");
		displayer.a(effect, "effect");
		displayer.a(read, "read");
		displayer.a(comment, "comment");
		displayer.a(authorId, "authorid");
		displayer.a(authorName, "authorname");
	}

	public void setPubDate(int i) {
		pubDate = i;
	}

	public void setAuthorId(long l) {
		authorId = l;
	}

	@Override
	public boolean equals(Object obj) {
		BlogInfo other = (BlogInfo) obj;
		// The && chain stops at the first comparison that returns false, checking fields in number
		// order.
		return JceUtil.a(uin, other.uin)
				&& JceUtil.a(blogId, other.blogId)
				&& JceUtil.a(title, other.title)
				&& JceUtil.a(content, other.content)
				&& JceUtil.a(sign, other.sign) && JceUtil.a(cat, other.cat)
				&& JceUtil.a(pubDate, other.pubDate)
				&& JceUtil.a(effect, other.effect)
				&& JceUtil.a(read, other.read)
				&& JceUtil.a(comment, other.comment)
				&& JceUtil.a(authorId, other.authorId)
				&& JceUtil.a(authorName, other.authorName);
	}

	public void setContent(String s) {
		content = s;
	}

	public void setEffect(int i) {
		effect = i;
	}

	public void setSign(String s) {
		sign = s;
	}

	/**
	 * If super.clone throws, the assert fires only when assertions are enabled; otherwise null
	 * comes back.
	 */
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

	public void setRead(int i) {
		read = i;
	}

	public void setCat(String s) {
		cat = s;
	}

	public void setComment(int i) {
		comment = i;
	}

	public void setAuthorName(String s) {
		authorName = s;
	}

	public long uin = 0L;
	public int blogId = 0;
	public String title = "";
	public String content = "";
	public String sign = "";
	public String cat = "";
	public int pubDate = 0;
	public int effect = 0;
	public int read = 0;
	public int comment = 0;
	public long authorId = 0L;
	public String authorName = "";
}
