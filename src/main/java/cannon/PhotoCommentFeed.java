/*
 * Carries a photo-related feed entry: a type byte, album and photo ids, a title, a photo URL,
 * comment text, an int publish date and a list of CommentReply structs, plus cmtUin, cmtId,
 * albumUin and replyListSize. a(JceInputStream) reads tags 1 to 7 as required and tags 8 to 12 as
 * optional. a(JceOutputStream) writes the same twelve tags in the same order, and a(StringBuilder,
 * int) prints them with labels. A static sample list, created on the first decode, gives the
 * decoder the entry type for tag 8.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PhotoCommentFeed
    extends JceStruct
{

    /**
     * Every field starts as an empty string, zero or null. The null replyList means tag 8 is
     * skipped on write until a list is set.
     */
    public PhotoCommentFeed()
    {
        type = 0;
        albumId = "";
        photoId = "";
        title = "";
        photoUrl = "";
        comment = "";
        pubDate = 0;
        replyList = null;
        cmtUin = 0L;
        cmtId = 0;
        albumUin = 0L;
        replyListSize = 0;
        setType(type);
        setAlbumId(albumId);
        setPhotoId(photoId);
        setTitle(title);
        setPhotoUrl(photoUrl);
        setComment(comment);
        setPubDate(pubDate);
        setReplyList(replyList);
        setCmtUin(cmtUin);
        setCmtId(cmtId);
        setAlbumUin(albumUin);
        setReplyListSize(replyListSize);
    }

    public void setType(byte byte0)
    {
        type = byte0;
    }

    public void setPubDate(int i)
    {
        pubDate = i;
    }

    public void setCmtUin(long l)
    {
        cmtUin = l;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // type is a byte, so passing it as the default picks the byte read. The true flag marks
        // tags 1 to 7 as required.
        setType(jceinputstream.a(type, 1, true));
        setAlbumId(jceinputstream.a(2, true));
        setPhotoId(jceinputstream.a(3, true));
        setTitle(jceinputstream.a(4, true));
        setPhotoUrl(jceinputstream.a(5, true));
        setComment(jceinputstream.a(6, true));
        setPubDate(jceinputstream.a(pubDate, 7, true));
        // Built once and kept in the static field. Its single empty CommentReply tells the decoder
        // what type every entry of tag 8 becomes.
        if(defaultReplies == null)
        {
            defaultReplies = new ArrayList();
            CommentReply commentreply = new CommentReply();
            defaultReplies.add(commentreply);
        }
        setReplyList((ArrayList)jceinputstream.a((Object)defaultReplies, 8, false));
        // Tags 9 to 12 pass false, so they are optional, and the current field value is handed in
        // as each default. Until those defaults differ from zero, a missing tag leaves the
        // constructor's zero.
        setCmtUin(jceinputstream.a(cmtUin, 9, false));
        setCmtId(jceinputstream.a(cmtId, 10, false));
        setAlbumUin(jceinputstream.a(albumUin, 11, false));
        setReplyListSize(jceinputstream.a(replyListSize, 12, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        // The byte field goes through b and the other values through overloads of a. Every tag
        // here must match its counterpart in the read method.
        jceoutputstream.b(type, 1);
        jceoutputstream.a(albumId, 2);
        jceoutputstream.a(photoId, 3);
        jceoutputstream.a(title, 4);
        jceoutputstream.a(photoUrl, 5);
        jceoutputstream.a(comment, 6);
        jceoutputstream.a(pubDate, 7);
        // Only tag 8 is conditional. Tags 9 to 12 are optional on read but always written, so a
        // reader of this output always finds them.
        if(replyList != null)
            jceoutputstream.a(replyList, 8);
        jceoutputstream.a(cmtUin, 9);
        jceoutputstream.a(cmtId, 10);
        jceoutputstream.a(albumUin, 11);
        jceoutputstream.a(replyListSize, 12);
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // replyListSize is printed under the label replistsize, not its field name.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(type, "type");
        jcedisplayer.a(albumId, "albumid");
        jcedisplayer.a(photoId, "photoid");
        jcedisplayer.a(title, "title");
        jcedisplayer.a(photoUrl, "photourl");
        jcedisplayer.a(comment, "comment");
        jcedisplayer.a(pubDate, "pubdate");
        jcedisplayer.a(replyList, "replylist");
        jcedisplayer.a(cmtUin, "cmtuin");
        jcedisplayer.a(cmtId, "cmtid");
        jcedisplayer.a(albumUin, "albumuin");
        jcedisplayer.a(replyListSize, "replistsize");
    }

    public void setReplyList(ArrayList arraylist)
    {
        replyList = arraylist;
    }

    public void setCmtId(int i)
    {
        cmtId = i;
    }

    public void setAlbumUin(long l)
    {
        albumUin = l;
    }

    public void setPhotoId(String s)
    {
        photoId = s;
    }

    public void setReplyListSize(int i)
    {
        replyListSize = i;
    }

    public void setTitle(String s)
    {
        title = s;
    }

    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    public void setPhotoUrl(String s)
    {
        photoUrl = s;
    }

    public void setComment(String s)
    {
        comment = s;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Checks the twelve fields pairwise with JceUtil.a in declaration order, and stops at the
        // first mismatch.
        PhotoCommentFeed photocommentfeed = (PhotoCommentFeed)obj;
        return JceUtil.a(type, photocommentfeed.type) && JceUtil.a(albumId, photocommentfeed.albumId) && JceUtil.a(photoId, photocommentfeed.photoId) && JceUtil.a(title, photocommentfeed.title) && JceUtil.a(photoUrl, photocommentfeed.photoUrl) && JceUtil.a(comment, photocommentfeed.comment) && JceUtil.a(pubDate, photocommentfeed.pubDate) && JceUtil.a(replyList, photocommentfeed.replyList) && JceUtil.a(cmtUin, photocommentfeed.cmtUin) && JceUtil.a(cmtId, photocommentfeed.cmtId) && JceUtil.a(albumUin, photocommentfeed.albumUin) && JceUtil.a(replyListSize, photocommentfeed.replyListSize);
    }

    public byte type;
    public String albumId;
    public String photoId;
    public String title;
    public String photoUrl;
    public String comment;
    public int pubDate;
    public ArrayList replyList;
    public long cmtUin;
    public int cmtId;
    public long albumUin;
    public int replyListSize;
    /**
     * Static and shared by all instances. It only serves as the type template for tag 8 and is
     * never serialized.
     */
    static ArrayList defaultReplies;
}
