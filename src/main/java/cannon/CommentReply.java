/*
 * Holds one reply to a comment as a uin, nickname, content and pubdate under tags 1 to 4.
 * CommentFeed reads lists of these, and a constructor-default instance serves as its list
 * template.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class CommentReply extends JceStruct
{

    public long uin;
    public String nickname;
    public String content;
    public int pubdate;

    public CommentReply()
    {
        uin = 0L;
        nickname = "";
        content = "";
        pubdate = 0;
    }

    public void setPubdate(int pubdate)
    {
        this.pubdate = pubdate;
    }

    public void setUin(long uin)
    {
        this.uin = uin;
    }

    /**
     * Tags 1 to 3 are read with the flag true and pubdate, tag 4, with false. The writer still
     * sends all four without checks.
     */
    public void a(JceInputStream jceinputstream)
    {
        setUin(jceinputstream.a(uin, 1, true));
        setNickname(jceinputstream.a(2, true));
        setContent(jceinputstream.a(3, true));
        setPubdate(jceinputstream.a(pubdate, 4, false));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(uin, 1);
        jceoutputstream.a(nickname, 2);
        jceoutputstream.a(content, 3);
        jceoutputstream.a(pubdate, 4);
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    /**
     * Labels each of the four fields with its name for a JceDisplayer over the caller's builder.
     */
    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(nickname, "nickname");
        jcedisplayer.a(content, "content");
        jcedisplayer.a(pubdate, "pubdate");
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns null when the superclass throws CloneNotSupportedException and assertions are
     * disabled.
     */
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch (CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    /**
     * Casts without a type check, then requires JceUtil.a to accept uin, nickname, content and
     * pubdate in turn.
     */
    public boolean equals(Object obj)
    {
        CommentReply commentreply = (CommentReply)obj;
        return JceUtil.a(uin, commentreply.uin)
                && JceUtil.a(nickname, commentreply.nickname)
                && JceUtil.a(content, commentreply.content)
                && JceUtil.a(pubdate, commentreply.pubdate);
    }
}
