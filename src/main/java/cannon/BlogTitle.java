package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

/**
 * There are ten numbered fields; only uin, blogId and title (1 to 3) are read with true.
 */
public final class BlogTitle extends JceStruct {

	/**
	 * Initializers run first, so each setter stores the declared default again.
	 */
	public BlogTitle() {
		setUin(uin);
		setBlogId(blogId);
		setTitle(title);
		setRead(read);
		setComment(comment);
		setEffect(effect);
		setPubDate(pubDate);
		setCategory(category);
		setContent(content);
		setRights(rights);
	}

	public void setBlogId(int i) {
		blogId = i;
	}

	public void setUin(long l) {
		uin = l;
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

	/**
	 * Numbers here pair with writeTo. Keep both lists in step when adding a field, and give a new
	 * field an unused number.
	 */
	@Override
	public void readFrom(JceInputStream stream) {
		setUin(stream.a(uin, 1, true));
		setBlogId(stream.a(blogId, 2, true));
		setTitle(stream.a(3, true));
		setRead(stream.a(read, 4, false));
		setComment(stream.a(comment, 5, false));
		setEffect(stream.a(effect, 6, false));
		setPubDate(stream.a(pubDate, 7, false));
		setCategory(stream.a(8, false));
		setContent(stream.a(9, false));
		setRights(stream.a(rights, 10, false));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.a(uin, 1);
		stream.a(blogId, 2);
		stream.a(title, 3);
		stream.a(read, 4);
		stream.a(comment, 5);
		stream.a(effect, 6);
		stream.a(pubDate, 7);
		// category and content are the only fields left out when null; numeric fields are always
		// written.
		if (category != null) {
			stream.a(category, 8);
		}
		if (content != null) {
			stream.a(content, 9);
		}
		stream.a(rights, 10);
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
		displayer.a(read, "read");
		displayer.a(comment, "comment");
		displayer.a(effect, "effect");
		displayer.a(pubDate, "pubdate");
		displayer.a(category, "category");
		displayer.a(content, "content");
		displayer.a(rights, "rights");
	}

	public void setRead(int i) {
		read = i;
	}

	public void setCategory(String s) {
		category = s;
	}

	public void setComment(int i) {
		comment = i;
	}

	/**
	 * The && chain stops at the first comparison that returns false, checking fields in number
	 * order.
	 */
	@Override
	public boolean equals(Object obj) {
		BlogTitle other = (BlogTitle) obj;
		return JceUtil.a(uin, other.uin)
				&& JceUtil.a(blogId, other.blogId)
				&& JceUtil.a(title, other.title)
				&& JceUtil.a(read, other.read)
				&& JceUtil.a(comment, other.comment)
				&& JceUtil.a(effect, other.effect)
				&& JceUtil.a(pubDate, other.pubDate)
				&& JceUtil.a(category, other.category)
				&& JceUtil.a(content, other.content)
				&& JceUtil.a(rights, other.rights);
	}

	public void setContent(String s) {
		content = s;
	}

	public void setEffect(int i) {
		effect = i;
	}

	public void setPubDate(int i) {
		pubDate = i;
	}

	public void setRights(int i) {
		rights = i;
	}

	public long uin = 0L;
	public int blogId = 0;
	public String title = "";
	public int read = 0;
	public int comment = 0;
	public int effect = 0;
	public int pubDate = 0;
	public String category = "";
	public String content = "";
	public int rights = 0;
}
