/*
 * Carries a gift entry: content, an itemId, an itemName and a preFormat string under tags 1 to 4.
 * All four are read with the flag true and written unconditionally in that same order.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class GiftFeed extends JceStruct
{

    public String content;
    public long itemId;
    public String itemName;
    public String preFormat;

    /**
     * The three strings start empty, not null, so a fresh instance writes no null value.
     */
    public GiftFeed()
    {
        content = "";
        itemId = 0L;
        itemName = "";
        preFormat = "";
    }

    public void setItemId(long itemId)
    {
        this.itemId = itemId;
    }

    /**
     * Only the itemId call receives a current value; the string calls pass just the tag and the
     * flag.
     */
    public void a(JceInputStream jceinputstream)
    {
        setContent(jceinputstream.a(1, true));
        setItemId(jceinputstream.a(itemId, 2, true));
        setItemName(jceinputstream.a(3, true));
        setPreFormat(jceinputstream.a(4, true));
    }

    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(content, 1);
        jceoutputstream.a(itemId, 2);
        jceoutputstream.a(itemName, 3);
        jceoutputstream.a(preFormat, 4);
    }

    public void setContent(String s)
    {
        content = s;
    }

    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(content, "content");
        jcedisplayer.a(itemId, "itemId");
        jcedisplayer.a(itemName, "itemName");
        jcedisplayer.a(preFormat, "preFormat");
    }

    public void setItemName(String s)
    {
        itemName = s;
    }

    public void setPreFormat(String s)
    {
        preFormat = s;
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
     * Casts without a type check; content, itemId, itemName and preFormat must each pass
     * JceUtil.a.
     */
    public boolean equals(Object obj)
    {
        GiftFeed giftfeed = (GiftFeed)obj;
        return JceUtil.a(content, giftfeed.content)
                && JceUtil.a(itemId, giftfeed.itemId)
                && JceUtil.a(itemName, giftfeed.itemName)
                && JceUtil.a(preFormat, giftfeed.preFormat);
    }
}
