/*
 * Holds one comment record (a long user id, an album id, two location strings, an int id and time,
 * the text, a nickname, a reply count and a reply list) and moves it to and from JCE's tagged
 * binary form. a(JceInputStream) fills the fields by tag through the setters, and
 * a(JceOutputStream) emits the same tags 1 to 10 in the same order. a(StringBuilder, int) prints
 * them with labels. Tag numbers and value types must stay the same in the reader, the writer and
 * the peer, or values land in the wrong fields. Reply entries are PhotoReply structs, and their
 * type comes from a static sample list.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PhotoCmt
    extends JceStruct
{

    /**
     * Fields start as empty strings, zeros and a null reply list. Because replyList is null, a new
     * comment is written without tag 10 until setReplyList supplies a list.
     */
    public PhotoCmt()
    {
        commentUserId = 0L;
        albumId = "";
        largeLoc = "";
        smallLoc = "";
        commentId = 0;
        commentTime = 0;
        commentContent = "";
        nickname = "";
        replyNum = 0;
        replyList = null;
        setCommentUserId(commentUserId);
        setAlbumId(albumId);
        setLargeLoc(largeLoc);
        setSmallLoc(smallLoc);
        setCommentId(commentId);
        setCommentTime(commentTime);
        setCommentContent(commentContent);
        setNickname(nickname);
        setReplyNum(replyNum);
        setReplyList(replyList);
    }

    public void setCommentId(int i)
    {
        commentId = i;
    }

    public void setCommentUserId(long l)
    {
        commentUserId = l;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // Tags 1 to 9 pass true as the required flag. For numbers, the current field value is
        // passed as the default, and its type (long or int) picks the read overload.
        setCommentUserId(jceinputstream.a(commentUserId, 1, true));
        setAlbumId(jceinputstream.a(2, true));
        setLargeLoc(jceinputstream.a(3, true));
        setSmallLoc(jceinputstream.a(4, true));
        setCommentId(jceinputstream.a(commentId, 5, true));
        setCommentTime(jceinputstream.a(commentTime, 6, true));
        setCommentContent(jceinputstream.a(7, true));
        setNickname(jceinputstream.a(8, true));
        setReplyNum(jceinputstream.a(replyNum, 9, true));
        // The sample list is built on the first decode and then kept. It holds one empty
        // PhotoReply, and the decoder takes the entry type for tag 10 from that element.
        if(defaultReplies == null)
        {
            defaultReplies = new ArrayList();
            PhotoReply photoreply = new PhotoReply();
            defaultReplies.add(photoreply);
        }
        // Tag 10 passes false, so it is optional. The decoded list replaces replyList outright.
        // Nothing ties its size to replyNum, which is read separately from tag 9.
        setReplyList((ArrayList)jceinputstream.a((Object)defaultReplies, 10, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(commentUserId, 1);
        jceoutputstream.a(albumId, 2);
        jceoutputstream.a(largeLoc, 3);
        jceoutputstream.a(smallLoc, 4);
        jceoutputstream.a(commentId, 5);
        jceoutputstream.a(commentTime, 6);
        jceoutputstream.a(commentContent, 7);
        jceoutputstream.a(nickname, 8);
        jceoutputstream.a(replyNum, 9);
        // Only the reply list is guarded. A null list leaves tag 10 out, which matches its
        // optional read, while tags 1 to 9 are always written.
        if(replyList != null)
            jceoutputstream.a(replyList, 10);
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // Appends every field at indent level i under short lowercase labels such as lloc and
        // sloc, which differ from the field names.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(commentUserId, "cmtuserid");
        jcedisplayer.a(albumId, "albumid");
        jcedisplayer.a(largeLoc, "lloc");
        jcedisplayer.a(smallLoc, "sloc");
        jcedisplayer.a(commentId, "cmtid");
        jcedisplayer.a(commentTime, "cmttime");
        jcedisplayer.a(commentContent, "cmtcontent");
        jcedisplayer.a(nickname, "nickname");
        jcedisplayer.a(replyNum, "replynum");
        jcedisplayer.a(replyList, "replylist");
    }

    public void setReplyList(ArrayList arraylist)
    {
        replyList = arraylist;
    }

    public void setCommentTime(int i)
    {
        commentTime = i;
    }

    public void setLargeLoc(String s)
    {
        largeLoc = s;
    }

    public void setReplyNum(int i)
    {
        replyNum = i;
    }

    public void setSmallLoc(String s)
    {
        smallLoc = s;
    }

    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            // Delegates to super.clone(). If that throws, the assert fires only when assertions
            // are enabled; otherwise the method returns null.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    public void setCommentContent(String s)
    {
        commentContent = s;
    }

    public void setNickname(String s)
    {
        nickname = s;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares the fields pairwise through JceUtil.a in declaration order, and && stops at the
        // first unequal pair. The reply list is compared as a whole by that same helper.
        PhotoCmt photocmt = (PhotoCmt)obj;
        return JceUtil.a(commentUserId, photocmt.commentUserId) && JceUtil.a(albumId, photocmt.albumId) && JceUtil.a(largeLoc, photocmt.largeLoc) && JceUtil.a(smallLoc, photocmt.smallLoc) && JceUtil.a(commentId, photocmt.commentId) && JceUtil.a(commentTime, photocmt.commentTime) && JceUtil.a(commentContent, photocmt.commentContent) && JceUtil.a(nickname, photocmt.nickname) && JceUtil.a(replyNum, photocmt.replyNum) && JceUtil.a(replyList, photocmt.replyList);
    }

    public long commentUserId;
    public String albumId;
    public String largeLoc;
    public String smallLoc;
    public int commentId;
    public int commentTime;
    public String commentContent;
    public String nickname;
    public int replyNum;
    public ArrayList replyList;
    /**
     * Shared by every PhotoCmt and used only as the type template for decoding tag 10. It is never
     * written out.
     */
    static ArrayList defaultReplies;
}
