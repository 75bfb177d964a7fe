/*
 * Wraps one feed item: a state byte, an operator uin and name, an int publish date, a feed name, a
 * byte-array payload and a type byte. Tags 1 to 6 are required on read and tag 7 is optional. The
 * writer emits all seven tags without null checks. The payload is decoded against a static
 * one-byte array, whose type selects the byte-array read.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class QzoneFeed
    extends JceStruct
{

    /**
     * feedData starts null. The writer passes tag 6 with no null check, so give feedData a value
     * before writing.
     */
    public QzoneFeed()
    {
        state = 0;
        opUin = 0L;
        opName = "";
        pubDate = 0;
        feedName = "";
        feedData = null;
        feedType = 0;
        setState(state);
        setOpUin(opUin);
        setOpName(opName);
        setPubDate(pubDate);
        setFeedName(feedName);
        setFeedData(feedData);
        setFeedType(feedType);
    }

    public void setState(byte byte0)
    {
        state = byte0;
    }

    public void setPubDate(int i)
    {
        pubDate = i;
    }

    public void setOpUin(long l)
    {
        opUin = l;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // state is a byte, so passing it as the default picks the byte overload. The long and int
        // reads work the same way for opUin and pubDate.
        setState(jceinputstream.a(state, 1, true));
        setOpUin(jceinputstream.a(opUin, 2, true));
        setOpName(jceinputstream.a(3, true));
        setPubDate(jceinputstream.a(pubDate, 4, true));
        setFeedName(jceinputstream.a(5, true));
        // Built once and shared by all instances. Its byte[] type tells the decoder to read tag 6
        // as a byte array.
        if(defaultFeedData == null)
        {
            defaultFeedData = new byte[1];
            defaultFeedData[0] = 0;
        }
        setFeedData((byte[])jceinputstream.a(defaultFeedData, 6, true));
        // Tag 7 passes false, so feedType is optional and keeps its current value as the default
        // when the tag is absent.
        setFeedType(jceinputstream.a(feedType, 7, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        // The state and feedType bytes go through b, and the other fields go through overloads of
        // a. The tags must mirror the read method's order and numbers.
        jceoutputstream.b(state, 1);
        jceoutputstream.a(opUin, 2);
        jceoutputstream.a(opName, 3);
        jceoutputstream.a(pubDate, 4);
        jceoutputstream.a(feedName, 5);
        jceoutputstream.a(feedData, 6);
        jceoutputstream.b(feedType, 7);
    }

    public void setOpName(String s)
    {
        opName = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // Prints each field at indent level i under lowercase labels. The payload is passed to the
        // byte-array form of the display helper.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(state, "state");
        jcedisplayer.a(opUin, "opuin");
        jcedisplayer.a(opName, "opname");
        jcedisplayer.a(pubDate, "pubdate");
        jcedisplayer.a(feedName, "feedname");
        jcedisplayer.a(feedData, "feeddata");
        jcedisplayer.a(feedType, "feedtype");
    }

    public void setFeedData(byte abyte0[])
    {
        feedData = abyte0;
    }

    public void setFeedType(byte byte0)
    {
        feedType = byte0;
    }

    public void setFeedName(String s)
    {
        feedName = s;
    }

    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            // The assert fires only when assertions are enabled; otherwise a failure in
            // super.clone() returns null.
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            assert false;
        }
        return obj;
    }

    @Override
    public boolean equals(Object obj)
    {
        QzoneFeed qzonefeed = (QzoneFeed)obj;
        // Compares the seven fields in order through JceUtil.a, using its byte-array overload for
        // feedData, and stops at the first mismatch.
        return JceUtil.a(state, qzonefeed.state) && JceUtil.a(opUin, qzonefeed.opUin) && JceUtil.a(opName, qzonefeed.opName) && JceUtil.a(pubDate, qzonefeed.pubDate) && JceUtil.a(feedName, qzonefeed.feedName) && JceUtil.a(feedData, qzonefeed.feedData) && JceUtil.a(feedType, qzonefeed.feedType);
    }

    public byte state;
    public long opUin;
    public String opName;
    public int pubDate;
    public String feedName;
    public byte feedData[];
    public byte feedType;
    /**
     * Type template for decoding tag 6. It is shared and never serialized.
     */
    static byte defaultFeedData[];
}
