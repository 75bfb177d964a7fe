package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Request struct with three ints on tags 0 to 2 and a string on tag 3. Any added field needs its
 * own unused tag in both writeTo and readFrom.
 */
public final class ReqClientReport extends JceStruct {
    public String className() {
        return "PeldaVan.ReqClientReport";
    }

    public int nGuid;
    public int nUserSel;
    public int nMsgId;
    public String sInst = "";
    /**
     * Leaves the three ints at 0 and sInst empty.
     */
    public ReqClientReport() {
        setNGuid(nGuid);
        setNUserSel(nUserSel);
        setNMsgId(nMsgId);
        setSInst(sInst);
    }
    public ReqClientReport(int nGuid, int nUserSel,
                           int nMsgId, String sInst) {
        setNGuid(nGuid);
        setNUserSel(nUserSel);
        setNMsgId(nMsgId);
        setSInst(sInst);
    }
    public int getNGuid() {
        return nGuid;
    }
    public void setNGuid(int nGuid) {
        this.nGuid = nGuid;
    }
    public int getNUserSel() {
        return nUserSel;
    }
    public void setNUserSel(int nUserSel) {
        this.nUserSel = nUserSel;
    }
    public int getNMsgId() {
        return nMsgId;
    }
    public void setNMsgId(int nMsgId) {
        this.nMsgId = nMsgId;
    }
    public String getSInst() {
        return sInst;
    }
    public void setSInst(String sInst) {
        this.sInst = sInst;
    }
    /**
     * Expects another ReqClientReport. Two reports are equal only when all four fields match.
     */
    public boolean equals(Object o) {
        ReqClientReport t = (ReqClientReport) o;
        return ((JceUtil.equals(this.nGuid, t.nGuid)) && (JceUtil.equals(this.nUserSel, t.nUserSel))
                && (JceUtil.equals(this.nMsgId, t.nMsgId)) && (JceUtil.equals(this.sInst, t.sInst)));
    }
    /**
     * Shallow copy: the copy and the original share the same String instance, and strings cannot
     * change.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert(false);
        }
        return o;
    }
    public void writeTo(JceOutputStream _os) {
        _os.write(nGuid, 0);
        _os.write(nUserSel, 1);
        _os.write(nMsgId, 2);
        _os.write(sInst, 3);
    }
    /**
     * Reads in the same tag order as writeTo, and every tag is required.
     */
    public void readFrom(JceInputStream _is) {
        setNGuid(_is.read(nGuid, 0, true));
        setNUserSel(_is.read(nUserSel, 1, true));
        setNMsgId(_is.read(nMsgId, 2, true));
        setSInst(_is.readString(3, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(nGuid, "nGuid");
        _ds.display(nUserSel, "nUserSel");
        _ds.display(nMsgId, "nMsgId");
        _ds.display(sInst, "sInst");
    }
}
