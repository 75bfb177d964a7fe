package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Four-int wire struct on tags 0 to 3. readFrom must use the same tag for each field as writeTo.
 */
public final class GPSInfo extends JceStruct {
    public String className() {
        return "PeldaVan.GPSInfo";
    }
    /**
     * A no-arg instance keeps these initializers until they are set or read. ReqHandshakePack
     * decodes tag 3 using one such instance as its template.
     */
    public int iLat = 900000000;
    public int iLon = 900000000;
    public int iAlt = -10000000;
    public int eType = 0;
    public GPSInfo() {
        setILat(iLat);
        setILon(iLon);
        setIAlt(iAlt);
        setEType(eType);
    }
    public GPSInfo(int iLat, int iLon, int iAlt, int eType) {
        setILat(iLat);
        setILon(iLon);
        setIAlt(iAlt);
        setEType(eType);
    }

    public int getILat() {
        return iLat;
    }

    public void setILat(int iLat) {
        this.iLat = iLat;
    }

    public int getILon() {
        return iLon;
    }

    public void setILon(int iLon) {
        this.iLon = iLon;
    }

    public int getIAlt() {
        return iAlt;
    }

    public void setIAlt(int iAlt) {
        this.iAlt = iAlt;
    }

    public int getEType() {
        return eType;
    }

    public void setEType(int eType) {
        this.eType = eType;
    }
    public boolean equals(Object o) {
        if (!(o instanceof GPSInfo)) {
            return false;
        }
        GPSInfo t = (GPSInfo) o;
        return ((JceUtil.equals(this.iLat, t.iLat)) && (JceUtil.equals(this.iLon, t.iLon))
                && (JceUtil.equals(this.iAlt, t.iAlt)) && (JceUtil.equals(this.eType, t.eType)));
    }
    /**
     * Object.clone copies the four ints, so the copy shares no state with the original.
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
        _os.write(iLat, 0);
        _os.write(iLon, 1);
        _os.write(iAlt, 2);
        _os.write(eType, 3);
    }
    /**
     * Every field is required. Passing the current value selects the int overload.
     */
    public void readFrom(JceInputStream _is) {
        setILat(_is.read(iLat, 0, true));
        setILon(_is.read(iLon, 1, true));
        setIAlt(_is.read(iAlt, 2, true));
        setEType(_is.read(eType, 3, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(iLat, "iLat");
        _ds.display(iLon, "iLon");
        _ds.display(iAlt, "iAlt");
        _ds.display(eType, "eType");
    }
}
