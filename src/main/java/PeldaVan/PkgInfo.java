package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Pairs an id with a one-byte state: tag 0 is the string and tag 1 the byte.
 */
public final class PkgInfo extends JceStruct {
    public String className() {
        return "PeldaVan.PkgInfo";
    }

    /**
     * Starts as an empty string rather than null. nState starts at 0.
     */
    public String sPkgId = "";
    public byte nState;
    public PkgInfo() {
        setSPkgId(sPkgId);
        setNState(nState);
    }
    public PkgInfo(String sPkgId, byte nState) {
        setSPkgId(sPkgId);
        setNState(nState);
    }
    public String getSPkgId() {
        return sPkgId;
    }
    public void setSPkgId(String sPkgId) {
        this.sPkgId = sPkgId;
    }
    public byte getNState() {
        return nState;
    }
    public void setNState(byte nState) {
        this.nState = nState;
    }
    public boolean equals(Object o) {
        PkgInfo t = (PkgInfo) o;
        return ((JceUtil.equals(this.sPkgId, t.sPkgId)) && (JceUtil.equals(this.nState, t.nState)));
    }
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
        _os.write(sPkgId, 0);
        _os.write(nState, 1);
    }
    public void readFrom(JceInputStream _is) {
        // readString takes no default. The byte read below uses nState only to pick the byte
        // overload.
        setSPkgId(_is.readString(0, true));
        setNState(_is.read(nState, 1, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(sPkgId, "sPkgId");
        _ds.display(nState, "nState");
    }
}
