/*
 * Holds one reply, made of a long user id, an int time, the text and a nickname, as a JCE struct
 * whose four tags are all required. PhotoCmt decodes its reply list against an empty PhotoReply,
 * so this class fixes how each entry of that list is read and written. Read and write use tags 1
 * to 4 in the same order.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class PhotoReply
    extends JceStruct
{

    /**
     * The empty defaults are what the sample instance in PhotoCmt.defaultReplies carries.
     */
    public PhotoReply()
    {
        replyUserId = 0L;
        replyTime = 0;
        replyContent = "";
        replyNickname = "";
        setReplyUserId(replyUserId);
        setReplyTime(replyTime);
        setReplyContent(replyContent);
        setReplyNickname(replyNickname);
    }

    public void setReplyTime(int i)
    {
        replyTime = i;
    }

    public void setReplyUserId(long l)
    {
        replyUserId = l;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // All four tags pass true as the required flag. The long and int reads take the current
        // value as a default to pick the overload.
        setReplyUserId(jceinputstream.a(replyUserId, 1, true));
        setReplyTime(jceinputstream.a(replyTime, 2, true));
        setReplyContent(jceinputstream.a(3, true));
        setReplyNickname(jceinputstream.a(4, true));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        // Unlike the optional fields in the other structs, these are written with no null checks.
        // Keep the tags in step with the read method.
        jceoutputstream.a(replyUserId, 1);
        jceoutputstream.a(replyTime, 2);
        jceoutputstream.a(replyContent, 3);
        jceoutputstream.a(replyNickname, 4);
    }

    public void setReplyContent(String s)
    {
        replyContent = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // Labels are the lowercase field names, printed at indent level i.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(replyUserId, "replyuserid");
        jcedisplayer.a(replyTime, "replytime");
        jcedisplayer.a(replyContent, "replycontent");
        jcedisplayer.a(replyNickname, "replynickname");
    }

    public void setReplyNickname(String s)
    {
        replyNickname = s;
    }

    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            // Returns whatever super.clone() produces. The assert fires only with assertions
            // enabled; otherwise a failure yields null.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    @Override
    public boolean equals(Object obj)
    {
        PhotoReply photoreply = (PhotoReply)obj;
        // Compares the four fields in order through JceUtil.a and stops at the first mismatch.
        return JceUtil.a(replyUserId, photoreply.replyUserId) && JceUtil.a(replyTime, photoreply.replyTime) && JceUtil.a(replyContent, photoreply.replyContent) && JceUtil.a(replyNickname, photoreply.replyNickname);
    }

    public long replyUserId;
    public int replyTime;
    public String replyContent;
    public String replyNickname;
}
