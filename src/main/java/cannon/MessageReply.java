/*
 * Holds one reply as uin, nickname, content and pubdate under tags 1 to 4. It serves as the
 * element type of the reply lists in GuestMessage and MessageFeed. Its layout matches CommentReply
 * field for field, but the two are distinct types.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class MessageReply extends JceStruct
{

    public long uin;
    public String nickname;
    public String content;
    public int pubdate;

    /**
     * These defaults also fill the template element that GuestMessage and MessageFeed build for
     * their list reads.
     */
    public MessageReply()
    {
        uin = 0L;
        nickname = "";
        content = "";
        pubdate = 0;
    }

    public String getNickname()
    {
        return nickname;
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
     * Tags 1 to 3 are read with the flag true and pubdate with false; pubdate's current value, 0
     * on a fresh instance, is passed in.
     */
    public void a(JceInputStream jceinputstream)
    {
        setUin(jceinputstream.a(uin, 1, true));
        setNickname(jceinputstream.a(2, true));
        setContent(jceinputstream.a(3, true));
        setPubdate(jceinputstream.a(pubdate, 4, false));
    }

    /**
     * Writes all four tags with no null checks, in the reader's order.
     */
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

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(nickname, "nickname");
        jcedisplayer.a(content, "content");
        jcedisplayer.a(pubdate, "pubdate");
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns null if the superclass refuses to clone and assertions are off.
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
     * Casts without a type check; uin, nickname, content and pubdate must each pass JceUtil.a in
     * turn.
     */
    public boolean equals(Object obj)
    {
        MessageReply messagereply = (MessageReply)obj;
        return JceUtil.a(uin, messagereply.uin)
                && JceUtil.a(nickname, messagereply.nickname)
                && JceUtil.a(content, messagereply.content)
                && JceUtil.a(pubdate, messagereply.pubdate);
    }
}
