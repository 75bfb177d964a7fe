package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Reply carrying a single byte code on tag 0.
 */
public final class ResClientReport extends JceStruct {
    public String className() {
        return "PeldaVan.ResClientReport";
    }

    /**
     * Stays 0 until it is set or read.
     */
    public byte nCode;
    public ResClientReport() {
        setNCode(nCode);
    }
    public ResClientReport(byte nCode) {
        setNCode(nCode);
    }
    public byte getNCode() {
        return nCode;
    }
    public void setNCode(byte nCode) {
        this.nCode = nCode;
    }
    public boolean equals(Object o) {
        ResClientReport t = (ResClientReport) o;
        return (JceUtil.equals(this.nCode, t.nCode));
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
        _os.write(nCode, 0);
    }
    /**
     * Tag 0 is required. nCode only selects the byte overload, and the decoded value replaces it.
     */
    public void readFrom(JceInputStream _is) {
        setNCode(_is.read(nCode, 0, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(nCode, "nCode");
    }
}
