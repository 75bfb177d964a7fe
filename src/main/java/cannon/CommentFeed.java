/*
 * Holds one comment entry with its optional reply list, and converts it to and from its JCE stream
 * form. The reader walks tags 1 to 13 in ascending order and stores each value through the
 * matching setter. For tag 8 it uses a static one-element CommentReply list as a template. The
 * writer emits the same tags with the same numbers, skipping the reply list, nickname and image
 * when they are null, so the reader and writer must change together.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class CommentFeed extends JceStruct {

	public byte type;
	public long uin;
	public int blogid;
	public int cmtid;
	public String title;
	public String comment;
	public int pubdate;
	/**
	 * Starts null, so a new feed writes no tag 8 until a list is set or read; the setter stores
	 * the caller's list by reference.
	 */
	public ArrayList<CommentReply> replylist;
	public long cmtuin;
	public String cmtnick;
	/**
	 * replynum and replistsize are separate fields; nothing here sets either from replylist's
	 * size.
	 */
	public int replynum;
	public int replistsize;
	public String cmtimg;

	/**
	 * Strings start empty rather than null, so a fresh feed still writes tags 10 and 13.
	 */
	public CommentFeed() {
		type = 0;

		uin = 0L;

		blogid = 0;

		cmtid = 0;

		title = "";

		comment = "";

		pubdate = 0;

		replylist = null;

		cmtuin = 0L;

		cmtnick = "";

		replynum = 0;

		replistsize = 0;

		cmtimg = "";
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setBlogid(int blogid) {
		this.blogid = blogid;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	/**
	 * Tags 1 to 7 are read with the flag true and 8 to 13 with false. Numeric calls receive the
	 * field's current value, which after construction is the constructor default. String calls
	 * pass only the tag and the flag.
	 */
	public void	a(JceInputStream jceinputstream) {
		setType(jceinputstream.a(type, 1, true));
		setUin(jceinputstream.a(uin, 2, true));
		setBlogid(jceinputstream.a(blogid, 3, true));
		setCmtid(jceinputstream.a(cmtid, 4, true));
		setTitle(jceinputstream.a(5, true));
		setComment(jceinputstream.a(6, true));
		setPubdate(jceinputstream.a(pubdate, 7, true));
		// one-element template that tells the stream the list's element type
		if(defaultReplyList == null) {
			defaultReplyList = new ArrayList<CommentReply>();
			CommentReply commentreply = new CommentReply();
			defaultReplyList.add(commentreply);
		}
		setReplylist((ArrayList<CommentReply>)jceinputstream.a((Object) defaultReplyList, 8, false));
		setCmtuin(jceinputstream.a(cmtuin, 9, false));
		setCmtnick(jceinputstream.a(10, false));
		setReplynum(jceinputstream.a(replynum, 11, false));
		setReplistsize(jceinputstream.a(replistsize, 12, false));
		setCmtimg(jceinputstream.a(13, false));
	}

	/**
	 * Of the fields read with flag false, the object ones (8, 10, 13) are null-checked. The
	 * primitive ones (9, 11, 12) are written even when zero.
	 */
	public void a(JceOutputStream jceoutputstream) {
		jceoutputstream.b(type, 1);
		jceoutputstream.a(uin, 2);
		jceoutputstream.a(blogid, 3);
		jceoutputstream.a(cmtid, 4);
		jceoutputstream.a(title, 5);
		jceoutputstream.a(comment, 6);
		jceoutputstream.a(pubdate, 7);
		if(replylist != null)
			jceoutputstream.a(replylist, 8);
		jceoutputstream.a(cmtuin, 9);
		if(cmtnick != null)
			jceoutputstream.a(cmtnick, 10);
		jceoutputstream.a(replynum, 11);
		jceoutputstream.a(replistsize, 12);
		if(cmtimg != null)
			jceoutputstream.a(cmtimg, 13);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Passes every field, labelled with its own name, to a JceDisplayer built over the caller's
	 * builder and int, in tag order.
	 */
	public void	a(StringBuilder stringbuilder, int i) {
		JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
		jcedisplayer.a(type, "type");
		jcedisplayer.a(uin, "uin");
		jcedisplayer.a(blogid, "blogid");
		jcedisplayer.a(cmtid, "cmtid");
		jcedisplayer.a(title, "title");
		jcedisplayer.a(comment, "comment");
		jcedisplayer.a(pubdate, "pubdate");
		jcedisplayer.a(replylist, "replylist");
		jcedisplayer.a(cmtuin, "cmtuin");
		jcedisplayer.a(cmtnick, "cmtnick");
		jcedisplayer.a(replynum, "replynum");
		jcedisplayer.a(replistsize, "replistsize");
		jcedisplayer.a(cmtimg, "cmtimg");
	}

	public void setReplylist(ArrayList<CommentReply> replylist) {
		this.replylist = replylist;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}

	public void setCmtuin(long cmtuin) {
		this.cmtuin = cmtuin;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPubdate(int pubdate) {
		this.pubdate = pubdate;
	}

	public void setCmtnick(String cmtnick) {
		this.cmtnick = cmtnick;
	}

	/**
	 * If the superclass throws CloneNotSupportedException, the assert fires only when assertions
	 * are enabled; otherwise this returns null.
	 */
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		}
		catch(CloneNotSupportedException clonenotsupportedexception) {
			assert false;
		}
		return obj;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public void setCmtimg(String cmtimg) {
		this.cmtimg = cmtimg;
	}

	public void setReplistsize(int replistsize) {
		this.replistsize = replistsize;
	}

	/**
	 * The argument is cast to CommentFeed without a type check, so callers must pass one. Returns
	 * true only if JceUtil.a accepts all thirteen field pairs, tested in tag order and stopping at
	 * the first it rejects.
	 */
	public boolean equals(Object obj) {
		CommentFeed commentfeed = (CommentFeed)obj;
		return
				JceUtil.a(type, commentfeed.type) &&
				JceUtil.a(uin, commentfeed.uin) &&
				JceUtil.a(blogid, commentfeed.blogid) &&
				JceUtil.a(cmtid, commentfeed.cmtid) &&
				JceUtil.a(title, commentfeed.title) &&
				JceUtil.a(comment, commentfeed.comment) &&
				JceUtil.a(pubdate, commentfeed.pubdate) &&
				JceUtil.a(replylist, commentfeed.replylist) &&
				JceUtil.a(cmtuin, commentfeed.cmtuin) &&
				JceUtil.a(cmtnick, commentfeed.cmtnick) &&
				JceUtil.a(replynum, commentfeed.replynum) &&
				JceUtil.a(replistsize, commentfeed.replistsize) &&
				JceUtil.a(cmtimg, commentfeed.cmtimg);
	}

	static ArrayList defaultReplyList;

}
