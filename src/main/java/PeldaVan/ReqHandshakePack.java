package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * Handshake request with eleven fields on tags 0 to 10. Each list and the GPS struct is a nested
 * value written under a single tag.
 */
public final class ReqHandshakePack extends JceStruct {
    public String className() {
        return "PeldaVan.ReqHandshakePack";
    }
    public int nGuid;
    public String sLocalPkg = "";
    public ArrayList<CellInfo> vCells;
    public GPSInfo stGps;
    public ArrayList<Long> vMacs;
    public String sImei = "";
    public String sImsi = "";
    public ArrayList<PkgInfo> nPkgIds;
    public byte nLocalType;
    public String sLocalSdk = "";
    public String sComId = "";
    /**
     * Only the strings get non-null defaults. vCells, stGps, vMacs and nPkgIds stay null until
     * they are set or read.
     */
    public ReqHandshakePack() {
        setNGuid(nGuid);
        setSLocalPkg(sLocalPkg);
        setVCells(vCells);
        setStGps(stGps);
        setVMacs(vMacs);
        setSImei(sImei);
        setSImsi(sImsi);
        setNPkgIds(nPkgIds);
        setNLocalType(nLocalType);
        setSLocalSdk(sLocalSdk);
        setSComId(sComId);
    }
    public ReqHandshakePack(int nGuid, String sLocalPkg, ArrayList<CellInfo> vCells, GPSInfo stGps,
                            ArrayList<Long> vMacs, String sImei, String sImsi,
                            ArrayList<PkgInfo> nPkgIds, byte nLocalType, String sLocalSdk, String sComId) {
        setNGuid(nGuid);
        setSLocalPkg(sLocalPkg);
        setVCells(vCells);
        setStGps(stGps);
        setVMacs(vMacs);
        setSImei(sImei);
        setSImsi(sImsi);
        setNPkgIds(nPkgIds);
        setNLocalType(nLocalType);
        setSLocalSdk(sLocalSdk);
        setSComId(sComId);
    }

    public int getNGuid() {
        return nGuid;
    }

    public void setNGuid(int nGuid) {
        this.nGuid = nGuid;
    }

    public String getSLocalPkg() {
        return sLocalPkg;
    }

    public void setSLocalPkg(String sLocalPkg) {
        this.sLocalPkg = sLocalPkg;
    }

    public ArrayList<CellInfo> getVCells() {
        return vCells;
    }

    public void setVCells(ArrayList<CellInfo> vCells) {
        this.vCells = vCells;
    }

    public GPSInfo getStGps() {
        return stGps;
    }

    public void setStGps(GPSInfo stGps) {
        this.stGps = stGps;
    }

    public ArrayList<Long> getVMacs() {
        return vMacs;
    }

    public void setVMacs(ArrayList<Long> vMacs) {
        this.vMacs = vMacs;
    }

    public String getSImei() {
        return sImei;
    }

    public void setSImei(String sImei) {
        this.sImei = sImei;
    }

    public String getSImsi() {
        return sImsi;
    }

    public void setSImsi(String sImsi) {
        this.sImsi = sImsi;
    }

    public ArrayList<PkgInfo> getNPkgIds() {
        return nPkgIds;
    }

    public void setNPkgIds(ArrayList<PkgInfo> nPkgIds) {
        this.nPkgIds = nPkgIds;
    }

    public byte getNLocalType() {
        return nLocalType;
    }

    public void setNLocalType(byte nLocalType) {
        this.nLocalType = nLocalType;
    }

    public String getSLocalSdk() {
        return sLocalSdk;
    }

    public void setSLocalSdk(String sLocalSdk) {
        this.sLocalSdk = sLocalSdk;
    }

    public String getSComId() {
        return sComId;
    }

    public void setSComId(String sComId) {
        this.sComId = sComId;
    }
    public boolean equals(Object o) {
        if (!(o instanceof ReqHandshakePack)) {
            return false;
        }
        ReqHandshakePack t = (ReqHandshakePack) o;
        return ((JceUtil.equals(this.nGuid, t.nGuid)) && (JceUtil.equals(this.sLocalPkg, t.sLocalPkg))
                && (JceUtil.equals(this.vCells, t.vCells)) && (JceUtil.equals(this.stGps, t.stGps))
                && (JceUtil.equals(this.vMacs, t.vMacs)) && (JceUtil.equals(this.sImei, t.sImei))
                && (JceUtil.equals(this.sImsi, t.sImsi)) && (JceUtil.equals(this.nPkgIds, t.nPkgIds))
                && (JceUtil.equals(this.nLocalType, t.nLocalType)) && (JceUtil.equals(this.sLocalSdk, t.sLocalSdk))
                && (JceUtil.equals(this.sComId, t.sComId)));
    }
    /**
     * Object.clone is shallow, so the copy shares the same lists and GPSInfo. A change to a list
     * through one object shows in the other.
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
        _os.write(sLocalPkg, 1);
        _os.write(vCells, 2);
        _os.write(stGps, 3);
        _os.write(vMacs, 4);
        _os.write(sImei, 5);
        _os.write(sImsi, 6);
        _os.write(nPkgIds, 7);
        _os.write(nLocalType, 8);
        _os.write(sLocalSdk, 9);
        _os.write(sComId, 10);
    }
    /**
     * Type templates for readFrom. They are created on the first decode and then reused by every
     * instance.
     */
    static GPSInfo cache_stGps;
    static ArrayList<CellInfo> cache_vCells;
    static ArrayList<Long> cache_vMacs;
    static ArrayList<PkgInfo> cache_nPkgIds;
    /**
     * Tags are read in ascending order, matching writeTo, and all eleven are required. The list
     * casts are unchecked and rely on the element types of the templates.
     */
    public void readFrom(JceInputStream _is) {
        setNGuid(_is.read(nGuid, 0, true));
        setSLocalPkg(_is.readString(1, true));
        // A list template needs one sample element so the stream knows to decode CellInfo structs
        // for tag 2.
        if (cache_vCells == null) {
            cache_vCells = new ArrayList<CellInfo>();
            CellInfo cell = new CellInfo();
            cache_vCells.add(cell);
        }
        setVCells((ArrayList<CellInfo>) _is.read(cache_vCells, 2, true));
        // readFrom needs a GPSInfo object so that tag 3 decodes into that struct type.
        if (cache_stGps == null) {
            cache_stGps = new GPSInfo();
        }
        setStGps((GPSInfo) _is.read(cache_stGps, 3, true));
        // The sample 0L makes the element type Long, so tag 4 decodes as a list of longs.
        if (cache_vMacs == null) {
            cache_vMacs = new ArrayList<Long>();
            Long mac = 0L;
            cache_vMacs.add(mac);
        }
        setVMacs((ArrayList<Long>) _is.read(cache_vMacs, 4, true));
        setSImei(_is.readString(5, true));
        setSImsi(_is.readString(6, true));
        // The sample PkgInfo sets the element type for tag 7.
        if (cache_nPkgIds == null) {
            cache_nPkgIds = new ArrayList<PkgInfo>();
            PkgInfo pkg = new PkgInfo();
            cache_nPkgIds.add(pkg);
        }
        setNPkgIds((ArrayList<PkgInfo>) _is.read(cache_nPkgIds, 7, true));
        setNLocalType(_is.read(nLocalType, 8, true));
        setSLocalSdk(_is.readString(9, true));
        setSComId(_is.readString(10, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(nGuid, "nGuid");
        _ds.display(sLocalPkg, "sLocalPkg");
        _ds.display(vCells, "vCells");
        _ds.display(stGps, "stGps");
        _ds.display(vMacs, "vMacs");
        _ds.display(sImei, "sImei");
        _ds.display(sImsi, "sImsi");
        _ds.display(nPkgIds, "nPkgIds");
        _ds.display(nLocalType, "nLocalType");
        _ds.display(sLocalSdk, "sLocalSdk");
        _ds.display(sComId, "sComId");
    }
}
