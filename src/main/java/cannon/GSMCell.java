/*
 * Describes a cell by two shorts, mcc and mnc, and two ints, lac and cellid, under tags 0 to 3.
 * Reading, writing, display and equals visit the four fields in that order, and every tag is read
 * with the flag true.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class GSMCell extends JceStruct
{

    public short mcc;
    public short mnc;
    public int lac;
    public int cellid;

    /**
     * Every field starts at -1, so a default cell differs from an all-zero one. These are the
     * current values the reader passes in.
     */
    public GSMCell()
    {
        mcc = -1;
        mnc = -1;
        lac = -1;
        cellid = -1;
    }

    public void setLac(int lac)
    {
        this.lac = lac;
    }

    /**
     * mcc and mnc are shorts, so their calls resolve to the stream's short overload, which the
     * short setters require; widening either field means changing both read and write.
     */
    public void a(JceInputStream jceinputstream)
    {
        setMcc(jceinputstream.a(mcc, 0, true));
        setMnc(jceinputstream.a(mnc, 1, true));
        setLac(jceinputstream.a(lac, 2, true));
        setCellid(jceinputstream.a(cellid, 3, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(mcc, 0);
        jceoutputstream.a(mnc, 1);
        jceoutputstream.a(lac, 2);
        jceoutputstream.a(cellid, 3);
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(mcc, "mcc");
        jcedisplayer.a(mnc, "mnc");
        jcedisplayer.a(lac, "lac");
        jcedisplayer.a(cellid, "cellid");
    }

    public void setMcc(short mcc)
    {
        this.mcc = mcc;
    }

    public void setCellid(int cellid)
    {
        this.cellid = cellid;
    }

    public void setMnc(short mnc)
    {
        this.mnc = mnc;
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
     * Casts without a type check; all four field pairs must pass JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        GSMCell gsmcell = (GSMCell)obj;
        return JceUtil.a(mcc, gsmcell.mcc)
                && JceUtil.a(mnc, gsmcell.mnc)
                && JceUtil.a(lac, gsmcell.lac)
                && JceUtil.a(cellid, gsmcell.cellid);
    }
}
