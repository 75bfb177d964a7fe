/*
 * Pairs a uin with a nick and a remark under tags 1 to 3. Reading, writing, display and equals all
 * visit them in that order, and all three are read with the flag true.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class FriendNick extends JceStruct
{

    public long uin;
    public String nick;
    public String remark;

    /**
     * nick and remark start as empty strings, and the writer sends them without a null check.
     */
    public FriendNick()
    {
        uin = 0L;
        nick = "";
        remark = "";
    }

    public void setUin(long uin)
    {
        this.uin = uin;
    }

    /**
     * The uin call receives the current uin. The string calls receive only the tag and the flag.
     */
    public void a(JceInputStream jceinputstream)
    {
        setUin(jceinputstream.a(uin, 1, true));
        setNick(jceinputstream.a(2, true));
        setRemark(jceinputstream.a(3, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(uin, 1);
        jceoutputstream.a(nick, 2);
        jceoutputstream.a(remark, 3);
    }

    public void setNick(String nick)
    {
        this.nick = nick;
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(nick, "nick");
        jcedisplayer.a(remark, "remark");
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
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
     * Casts without a type check; each of the three pairs must pass JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        FriendNick friendnick = (FriendNick)obj;
        return JceUtil.a(uin, friendnick.uin)
                && JceUtil.a(nick, friendnick.nick)
                && JceUtil.a(remark, friendnick.remark);
    }
}
