/*
 * Describes an upload entry: album id and name, up to three photo id and URL pairs, a privacy
 * byte, a list of CommentReply structs, and two reply counters. Tags 1 to 5 are required. Tags 6
 * to 12 are optional on read, and the writer emits tags 6 to 10 only when non-null. The same
 * twelve tags are used in the same order by the reader, the writer and the labelled display
 * method. A static sample list gives the decoder the entry type for tag 10.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PhotoUploadFeed
    extends JceStruct
{

    /**
     * The second and third photo pairs start as empty strings, not null. A new feed therefore
     * still writes tags 6 to 9, with empty values, until a setter stores null.
     */
    public PhotoUploadFeed()
    {
        albumId = "";
        albumName = "";
        photoId = "";
        photoUrl = "";
        privacy = 0;
        photoId2 = "";
        photoUrl2 = "";
        photoId3 = "";
        photoUrl3 = "";
        replyList = null;
        replyListSize = 0;
        replyCount = 0;
        setAlbumId(albumId);
        setAlbumName(albumName);
        setPhotoId(photoId);
        setPhotoUrl(photoUrl);
        setPrivacy(privacy);
        setPhotoId2(photoId2);
        setPhotoUrl2(photoUrl2);
        setPhotoId3(photoId3);
        setPhotoUrl3(photoUrl3);
        setReplyList(replyList);
        setReplyListSize(replyListSize);
        setReplyCount(replyCount);
    }

    public void setPrivacy(byte byte0)
    {
        privacy = byte0;
    }

    public void setReplyListSize(int i)
    {
        replyListSize = i;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // Tags 1 to 4 are strings and take no default argument. Tag 5 reads a byte using privacy
        // as the default.
        setAlbumId(jceinputstream.a(1, true));
        setAlbumName(jceinputstream.a(2, true));
        setPhotoId(jceinputstream.a(3, true));
        setPhotoUrl(jceinputstream.a(4, true));
        setPrivacy(jceinputstream.a(privacy, 5, true));
        // Tags 6 to 9 pass false, so they are optional strings with no default argument.
        setPhotoId2(jceinputstream.a(6, false));
        setPhotoUrl2(jceinputstream.a(7, false));
        setPhotoId3(jceinputstream.a(8, false));
        setPhotoUrl3(jceinputstream.a(9, false));
        // The template entry is a CommentReply, as in PhotoCommentFeed, not the PhotoReply used by
        // PhotoCmt. Changing it changes how tag 10 is decoded.
        if(defaultReplies == null)
        {
            defaultReplies = new ArrayList();
            CommentReply commentreply = new CommentReply();
            defaultReplies.add(commentreply);
        }
        setReplyList((ArrayList)jceinputstream.a((Object)defaultReplies, 10, false));
        // replyListSize and replyCount come from their own tags and are not derived from the
        // decoded list. For example, a list of 3 entries can arrive next to a replyListSize of 0.
        setReplyListSize(jceinputstream.a(replyListSize, 11, false));
        setReplyCount(jceinputstream.a(replyCount, 12, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(albumId, 1);
        jceoutputstream.a(albumName, 2);
        jceoutputstream.a(photoId, 3);
        jceoutputstream.a(photoUrl, 4);
        // privacy is a byte, so it is written through b.
        jceoutputstream.b(privacy, 5);
        // Each optional string is written only when non-null. Storing null drops its tag, while
        // storing "" writes the tag with an empty value.
        if(photoId2 != null)
            jceoutputstream.a(photoId2, 6);
        if(photoUrl2 != null)
            jceoutputstream.a(photoUrl2, 7);
        if(photoId3 != null)
            jceoutputstream.a(photoId3, 8);
        if(photoUrl3 != null)
            jceoutputstream.a(photoUrl3, 9);
        if(replyList != null)
            jceoutputstream.a(replyList, 10);
        // Tags 11 and 12 are always written, even though the reader treats them as optional.
        jceoutputstream.a(replyListSize, 11);
        jceoutputstream.a(replyCount, 12);
    }

    public void setAlbumId(String s)
    {
        albumId = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // The labels follow the field names in lowercase, except replyListSize, which prints as
        // replistsize.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(albumId, "albumid");
        jcedisplayer.a(albumName, "albumname");
        jcedisplayer.a(photoId, "photoid");
        jcedisplayer.a(photoUrl, "photourl");
        jcedisplayer.a(privacy, "privacy");
        jcedisplayer.a(photoId2, "photoid2");
        jcedisplayer.a(photoUrl2, "photourl2");
        jcedisplayer.a(photoId3, "photoid3");
        jcedisplayer.a(photoUrl3, "photourl3");
        jcedisplayer.a(replyList, "replylist");
        jcedisplayer.a(replyListSize, "replistsize");
        jcedisplayer.a(replyCount, "replycount");
    }

    public void setReplyList(ArrayList arraylist)
    {
        replyList = arraylist;
    }

    public void setReplyCount(int i)
    {
        replyCount = i;
    }

    public void setAlbumName(String s)
    {
        albumName = s;
    }

    public void setPhotoId(String s)
    {
        photoId = s;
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

    public void setPhotoId2(String s)
    {
        photoId2 = s;
    }

    @Override
    public boolean equals(Object obj)
    {
        PhotoUploadFeed photouploadfeed = (PhotoUploadFeed)obj;
        // Compares all twelve fields pairwise through JceUtil.a and stops at the first unequal
        // one.
        return JceUtil.a(albumId, photouploadfeed.albumId) && JceUtil.a(albumName, photouploadfeed.albumName) && JceUtil.a(photoId, photouploadfeed.photoId) && JceUtil.a(photoUrl, photouploadfeed.photoUrl) && JceUtil.a(privacy, photouploadfeed.privacy) && JceUtil.a(photoId2, photouploadfeed.photoId2) && JceUtil.a(photoUrl2, photouploadfeed.photoUrl2) && JceUtil.a(photoId3, photouploadfeed.photoId3) && JceUtil.a(photoUrl3, photouploadfeed.photoUrl3) && JceUtil.a(replyList, photouploadfeed.replyList) && JceUtil.a(replyListSize, photouploadfeed.replyListSize) && JceUtil.a(replyCount, photouploadfeed.replyCount);
    }

    public void setPhotoUrl2(String s)
    {
        photoUrl2 = s;
    }

    public void setPhotoId3(String s)
    {
        photoId3 = s;
    }

    public void setPhotoUrl3(String s)
    {
        photoUrl3 = s;
    }

    public String albumId;
    public String albumName;
    public String photoId;
    public String photoUrl;
    public byte privacy;
    public String photoId2;
    public String photoUrl2;
    public String photoId3;
    public String photoUrl3;
    public ArrayList replyList;
    public int replyListSize;
    public int replyCount;
    /**
     * Shared by all instances and built lazily by the read method. It only supplies the entry type
     * for tag 10.
     */
    static ArrayList defaultReplies;
}
