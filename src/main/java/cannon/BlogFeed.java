package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * Fields are numbered 1 to 12. Only 1, 2, 3 and 8 are read with true; the rest are read with
 * false.
 */
public final class BlogFeed extends JceStruct {

	/**
	 * Initializers run first, so these calls restore the defaults and leave commentList null.
	 */
	public BlogFeed() {
		setType(type);
		setBlogId(blogId);
		setTitle(title);
		setSummary(summary);
		setImage(image);
		setAuthorId(authorId);
		setAuthorName(authorName);
		setCmtNum(cmtNum);
		setCommentList(commentList);
		setCommentListSize(commentListSize);
		setImage2(image2);
		setImage3(image3);
	}

	public void setType(byte value) {
		type = value;
	}

	public void setBlogId(int i) {
		blogId = i;
	}

	public void setAuthorId(long l) {
		authorId = l;
	}

	@Override
	public void readFrom(JceInputStream stream) {
		setType(stream.a(type, 1, true));
		setBlogId(stream.a(blogId, 2, true));
		setTitle(stream.a(3, true));
		setSummary(stream.a(4, false));
		setImage(stream.a(5, false));
		setAuthorId(stream.a(authorId, 6, false));
		setAuthorName(stream.a(7, false));
		// Number 8 is passed true, like 1 to 3, although the fields around it are passed false.
		setCmtNum(stream.a(cmtNum, 8, true));
		// The template is built once with a single BlogComment and kept in a static field, so
		// every instance and every later read reuses the same list.
		if (commentTemplate == null) {
			commentTemplate = new ArrayList();
			BlogComment comment = new BlogComment();
			commentTemplate.add(comment);
		}
		setCommentList((ArrayList) stream.a((Object) commentTemplate, 9, false));
		// commentListSize is a separate count; nothing here sets it from commentList.size().
		setCommentListSize(stream.a(commentListSize, 10, false));
		setImage2(stream.a(11, false));
		setImage3(stream.a(12, false));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.b(type, 1);
		stream.a(blogId, 2);
		stream.a(title, 3);
		// Strings 4, 5, 7, 11 and 12 and list 9 are skipped when null; fields 1, 2, 3, 6, 8 and 10
		// are always written.
		if (summary != null)
			stream.a(summary, 4);
		if (image != null)
			stream.a(image, 5);
		stream.a(authorId, 6);
		if (authorName != null)
			stream.a(authorName, 7);
		stream.a(cmtNum, 8);
		if (commentList != null)
			stream.a(commentList, 9);
		stream.a(commentListSize, 10);
		if (image2 != null)
			stream.a(image2, 11);
		if (image3 != null)
			stream.a(image3, 12);
	}

	public void setTitle(String s) {
		title = s;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(type, "type");
		displayer.a(blogId, "blogid");
		displayer.a(title, "title");
		displayer.a(summary, "summary");
		displayer.a(image, "image");
		displayer.a(authorId, "authorid");
		displayer.a(authorName, "authorname");
		displayer.a(cmtNum, "cmtnum");
		displayer.a(commentList, "commnetlist");
		displayer.a(commentListSize, "comlistsize");
		displayer.a(image2, "image2");
		displayer.a(image3, "image3");
	}

	public void setCommentList(ArrayList list) {
		commentList = list;
	}

	@Override
	public boolean equals(Object obj) {
		BlogFeed other = (BlogFeed) obj;
		return JceUtil.a(type, other.type)
				&& JceUtil.a(blogId, other.blogId)
				&& JceUtil.a(title, other.title)
				&& JceUtil.a(summary, other.summary)
				&& JceUtil.a(image, other.image)
				&& JceUtil.a(authorId, other.authorId)
				&& JceUtil.a(authorName, other.authorName)
				&& JceUtil.a(cmtNum, other.cmtNum)
				&& JceUtil.a(commentList, other.commentList)
				&& JceUtil.a(commentListSize, other.commentListSize)
				&& JceUtil.a(image2, other.image2)
				&& JceUtil.a(image3, other.image3);
	}

	public void setCmtNum(int i) {
		cmtNum = i;
	}

	public void setSummary(String s) {
		summary = s;
	}

	public void setCommentListSize(int i) {
		commentListSize = i;
	}

	public void setImage(String s) {
		image = s;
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

	public void setAuthorName(String s) {
		authorName = s;
	}

	public void setImage3(String s) {
		image3 = s;
	}

	public void setImage2(String s) {
		image2 = s;
	}

	static ArrayList commentTemplate;
	public byte type = 0;
	public int blogId = 0;
	public String title = "";
	public String summary = "";
	public String image = "";
	public long authorId = 0L;
	public String authorName = "";
	public int cmtNum = 0;
	public ArrayList commentList = null;
	public int commentListSize = 0;
	public String image2 = "";
	public String image3 = "";
}
