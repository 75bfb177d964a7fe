package PeldaVan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handshake reply with eight fields on tags 0 to 7. writeTo, readFrom and the peer must keep each
 * field on the same tag.
 */
public final class ResHandshakePack extends JceStruct {
    public String className() {
        return "PeldaVan.ResHandshakePack";
    }

    public byte nCode;
    public int nGuid;
    public String sRedir = "";
    public String sNext = "";
    public String sInst = "";
    public int nMsgId;
    public byte nMsgType;
    public Map<Integer, String> mapTip;
    /**
     * mapTip stays null here. The strings start empty and the numbers at 0.
     */
    public ResHandshakePack() {
        setNCode(nCode);
        setNGuid(nGuid);
        setSRedir(sRedir);
        setSNext(sNext);
        setSInst(sInst);
        setNMsgId(nMsgId);
        setNMsgType(nMsgType);
        setMapTip(mapTip);
    }
    public ResHandshakePack(byte nCode, int nGuid, String sRedir,
                            String sNext, String sInst, int nMsgId,
                            byte nMsgType, Map<Integer, String> mapTip) {
        setNCode(nCode);
        setNGuid(nGuid);
        setSRedir(sRedir);
        setSNext(sNext);
        setSInst(sInst);
        setNMsgId(nMsgId);
        setNMsgType(nMsgType);
        setMapTip(mapTip);
    }

    public byte getNCode() {
        return nCode;
    }

    public void setNCode(byte nCode) {
        this.nCode = nCode;
    }

    public int getNGuid() {
        return nGuid;
    }

    public void setNGuid(int nGuid) {
        this.nGuid = nGuid;
    }

    public String getSRedir() {
        return sRedir;
    }

    public void setSRedir(String sRedir) {
        this.sRedir = sRedir;
    }

    public String getSNext() {
        return sNext;
    }

    public void setSNext(String sNext) {
        this.sNext = sNext;
    }

    public String getSInst() {
        return sInst;
    }

    public void setSInst(String sInst) {
        this.sInst = sInst;
    }

    public int getNMsgId() {
        return nMsgId;
    }

    public void setNMsgId(int nMsgId) {
        this.nMsgId = nMsgId;
    }

    public byte getNMsgType() {
        return nMsgType;
    }

    public void setNMsgType(byte nMsgType) {
        this.nMsgType = nMsgType;
    }

    public Map<Integer, String> getMapTip() {
        return mapTip;
    }

    public void setMapTip(Map<Integer, String> mapTip) {
        this.mapTip = mapTip;
    }
    /**
     * Expects another ResHandshakePack. Two replies are equal only when all eight fields match,
     * including the map contents.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ResHandshakePack)) {
            return false;
        }
        ResHandshakePack t = (ResHandshakePack) o;
        return ((JceUtil.equals(this.nCode, t.nCode)) && (JceUtil.equals(this.nGuid, t.nGuid))
                && (JceUtil.equals(this.sRedir, t.sRedir)) && (JceUtil.equals(this.sNext, t.sNext))
                && (JceUtil.equals(this.sInst, t.sInst)) && (JceUtil.equals(this.nMsgId, t.nMsgId))
                && (JceUtil.equals(this.nMsgType, t.nMsgType)) && (JceUtil.equals(this.mapTip, t.mapTip)));
    }
    /**
     * Shallow copy: the clone and the original share one mapTip map.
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
        _os.write(nCode, 0);
        _os.write(nGuid, 1);
        _os.write(sRedir, 2);
        _os.write(sNext, 3);
        _os.write(sInst, 4);
        _os.write(nMsgId, 5);
        _os.write(nMsgType, 6);
        _os.write(mapTip, 7);
    }
    /**
     * Template for decoding tag 7. It is built on the first decode and reused by all instances.
     */
    static Map<Integer, String> cache_mapTip;
    public void readFrom(JceInputStream _is) {
        setNCode(_is.read(nCode, 0, true));
        setNGuid(_is.read(nGuid, 1, true));
        setSRedir(_is.readString(2, true));
        setSNext(_is.readString(3, true));
        setSInst(_is.readString(4, true));
        setNMsgId(_is.read(nMsgId, 5, true));
        setNMsgType(_is.read(nMsgType, 6, true));
        // The single Integer-to-String entry tells the stream the key and value types. An empty
        // map would carry no type.
        if (cache_mapTip == null) {
            cache_mapTip = new HashMap<Integer, String>();
            cache_mapTip.put(0, "");
        }
        // Unchecked cast. The key and value types of the map follow the template entry.
        setMapTip((Map<Integer, String>) _is.read(cache_mapTip, 7, true));
    }
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(nCode, "nCode");
        _ds.display(nGuid, "nGuid");
        _ds.display(sRedir, "sRedir");
        _ds.display(sNext, "sNext");
        _ds.display(sInst, "sInst");
        _ds.display(nMsgId, "nMsgId");
        _ds.display(nMsgType, "nMsgType");
        _ds.display(mapTip, "mapTip");
    }
}
