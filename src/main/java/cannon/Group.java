/*
 * Names a group with groupid under tag 1 and groupname under tag 2, both read with the flag true
 * and written in that order.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class Group extends JceStruct
{

    public int groupid;
    public String groupname;

    /**
     * groupname starts empty rather than null, so a fresh group writes both tags.
     */
    public Group()
    {
        groupid = 0;
        groupname = "";
    }

    public void setGroupid(int groupid)
    {
        this.groupid = groupid;
    }

    public void a(JceInputStream jceinputstream)
    {
        setGroupid(jceinputstream.a(groupid, 1, true));
        setGroupname(jceinputstream.a(2, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(groupid, 1);
        jceoutputstream.a(groupname, 2);
    }

    public void setGroupname(String groupname)
    {
        this.groupname = groupname;
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(groupid, "groupid");
        jcedisplayer.a(groupname, "groupname");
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
     * Casts without a type check; groupid, then groupname, must pass JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        Group group = (Group)obj;
        return JceUtil.a(groupid, group.groupid)
                && JceUtil.a(groupname, group.groupname);
    }
}
