/*
 * Pairs a uin (tag 1) with a groupid (tag 2). Both are read with the flag true and written
 * unconditionally in that order.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class GroupFriend extends JceStruct
{

    public long uin;
    public int groupid;

    public GroupFriend()
    {
        uin = 0L;
        groupid = 0;
    }

    public void setGroupid(int groupid)
    {
        this.groupid = groupid;
    }

    public void setUin(long uin)
    {
        this.uin = uin;
    }

    /**
     * Each call receives the field's current value, which is 0 on a new instance.
     */
    public void a(JceInputStream jceinputstream)
    {
        setUin(jceinputstream.a(uin, 1, true));
        setGroupid(jceinputstream.a(groupid, 2, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(uin, 1);
        jceoutputstream.a(groupid, 2);
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(groupid, "groupid");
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
     * Casts without a type check; uin, then groupid, must pass JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        GroupFriend groupfriend = (GroupFriend)obj;
        return JceUtil.a(uin, groupfriend.uin)
                && JceUtil.a(groupid, groupfriend.groupid);
    }
}
