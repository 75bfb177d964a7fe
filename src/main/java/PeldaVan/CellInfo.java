package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Wire struct of four numbers. Each field's tag (0 to 3) is its identity in the stream, so
 * writeTo, readFrom and the peer must keep the same tag for each field.
 */
public final class CellInfo extends JceStruct {

    /**
     * Returns the package-qualified name as a literal, so renaming the class or package does not
     * change it.
     */
    public String className() {
        return "PeldaVan.CellInfo";
    }
    public short shMcc = -1;
    public short shMnc = -1;
    public int iLac = -1;
    public int iCellId = -1;
    
    /**
     * The setters re-assign the declared defaults, so a fresh instance holds -1 in every field.
     */
    public CellInfo() {
        setShMcc(shMcc);
        setShMnc(shMnc);
        setILac(iLac);
        setICellId(iCellId);
    }
    public CellInfo(short shMcc, short shMnc, int iLac, int iCellId) {
        setShMcc(shMcc);
        setShMnc(shMnc);
        setILac(iLac);
        setICellId(iCellId);
    }
    public short getShMcc() {
        return shMcc;
    }
    public void setShMcc(short shMcc) {
        this.shMcc = shMcc;
    }
    public short getShMnc() {
        return shMnc;
    }
    public void setShMnc(short shMnc) {
        this.shMnc = shMnc;
    }
    public int getILac() {
        return iLac;
    }
    public void setILac(int iLac) {
        this.iLac = iLac;
    }
    public int getICellId() {
        return iCellId;
    }
    public void setICellId(int iCellId) {
        this.iCellId = iCellId;
    }
    /**
     * Expects another CellInfo. Two cells are equal only when all four numbers match.
     */
    public boolean equals(Object o) {
        CellInfo t = (CellInfo) o;
        return ((JceUtil.equals(this.shMcc, t.shMcc)) && (JceUtil.equals(this.shMnc, t.shMnc))
                && (JceUtil.equals(this.iLac, t.iLac)) && (JceUtil.equals(this.iCellId, t.iCellId)));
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
        _os.write(shMcc, 0);
        _os.write(shMnc, 1);
        _os.write(iLac, 2);
        _os.write(iCellId, 3);
    }
    /**
     * All four tags are required. The current field value only picks the read overload by its
     * type.
     */
    public void readFrom(JceInputStream _is) {
        setShMcc(_is.read(shMcc, 0, true));
        setShMnc(_is.read(shMnc, 1, true));
        setILac(_is.read(iLac, 2, true));
        setICellId(_is.read(iCellId, 3, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(shMcc, "shMcc");
        _ds.display(shMnc, "shMnc");
        _ds.display(iLac, "iLac");
        _ds.display(iCellId, "iCellId");
    }
}
