/*
 * Stores a point as three ints, lat, lon and alt, under tags 0 to 2, as GSMCell does, while the
 * other structs here start at 1. Reading and writing use identical tag numbers and order, all read
 * with the flag true.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class GPSPoint extends JceStruct
{

    public int lat;
    public int lon;
    public int alt;

    /**
     * lat and lon start at 900000000, not 0, so a fresh point holds values that differ from an
     * all-zero one. These defaults are what the reader passes as current values.
     */
    public GPSPoint()
    {
        lat = 900000000;
        lon = 900000000;
        alt = 0;
    }

    public void setLat(int lat)
    {
        this.lat = lat;
    }

    public void a(JceInputStream jceinputstream)
    {
        setLat(jceinputstream.a(lat, 0, true));
        setLon(jceinputstream.a(lon, 1, true));
        setAlt(jceinputstream.a(alt, 2, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(lat, 0);
        jceoutputstream.a(lon, 1);
        jceoutputstream.a(alt, 2);
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(lat, "lat");
        jcedisplayer.a(lon, "lon");
        jcedisplayer.a(alt, "alt");
    }

    public void setLon(int lon)
    {
        this.lon = lon;
    }

    public void setAlt(int alt)
    {
        this.alt = alt;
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
     * Casts without a type check and compares lat, lon, then alt through JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        GPSPoint gpspoint = (GPSPoint)obj;
        return JceUtil.a(lat, gpspoint.lat)
                && JceUtil.a(lon, gpspoint.lon)
                && JceUtil.a(alt, gpspoint.alt);
    }
}
