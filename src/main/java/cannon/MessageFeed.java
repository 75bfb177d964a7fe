/*
 * Holds a message feed entry: a byte type, uin, msgid, message and pubdate under tags 1 to 5, then
 * an optional reply list and its size under tags 6 and 7. Reading and writing use the same tags in
 * the same order, with a static one-element MessageReply list, built on the first read, as the tag
 * 6 template. The type field is written through the stream's b method and the rest through a.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class MessageFeed extends JceStruct
{

    public byte type;
    public long uin;
    public int msgid;
    public String message;
    public int pubdate;
    /**
     * Starts null, so a new feed writes no tag 6; getReplylist returns this same list, raw-typed.
     */
    public ArrayList<MessageReply> replylist;
    /**
     * Kept apart from replylist; nothing here sets it from the list's size.
     */
    public int replistsize;

    public MessageFeed()
    {
        type = 0;
        uin = 0L;
        msgid = 0;
        message = "";
        pubdate = 0;
        replylist = null;
        replistsize = 0;
    }

    public ArrayList getReplylist()
    {
        return replylist;
    }

    public void setType(byte type)
    {
        this.type = type;
    }

    public void setMsgid(int msgid)
    {
        this.msgid = msgid;
    }

    public void setUin(long uin)
    {
        this.uin = uin;
    }

    /**
     * Tags 1 to 5 are read with the flag true and 6 to 7 with false; numeric calls receive the
     * current field value.
     */
    public void a(JceInputStream jceinputstream)
    {
        setType(jceinputstream.a(type, 1, true));
        setUin(jceinputstream.a(uin, 2, true));
        setMsgid(jceinputstream.a(msgid, 3, true));
        setMessage(jceinputstream.a(4, true));
        setPubdate(jceinputstream.a(pubdate, 5, true));
        // one-element template that tells the stream the list's element type
        if (defaultReplyList == null)
        {
            // Static, so it is built once by the first MessageFeed read and shared by every later
            // one.
            defaultReplyList = new ArrayList<MessageReply>();
            MessageReply messagereply = new MessageReply();
            defaultReplyList.add(messagereply);
        }
        // The result is cast unchecked to a MessageReply list and stored by reference.
        setReplylist((ArrayList<MessageReply>) jceinputstream.a((Object) defaultReplyList, 6, false));
        setReplistsize(jceinputstream.a(replistsize, 7, false));
    }

    /**
     * replylist is null-checked because it is an object read with flag false. replistsize is
     * written even when zero, and message is written with no check.
     */
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.b(type, 1);
        jceoutputstream.a(uin, 2);
        jceoutputstream.a(msgid, 3);
        jceoutputstream.a(message, 4);
        jceoutputstream.a(pubdate, 5);
        if (replylist != null)
        {
            jceoutputstream.a(replylist, 6);
        }
        jceoutputstream.a(replistsize, 7);
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Hands every field with its name to a JceDisplayer over the caller's builder, in tag order.
     */
    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(type, "type");
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(msgid, "msgid");
        jcedisplayer.a(message, "message");
        jcedisplayer.a(pubdate, "pubdate");
        jcedisplayer.a(replylist, "replylist");
        jcedisplayer.a(replistsize, "replistsize");
    }

    public void setReplylist(ArrayList<MessageReply> replylist)
    {
        this.replylist = replylist;
    }

    public void setPubdate(int pubdate)
    {
        this.pubdate = pubdate;
    }

    public void setReplistsize(int replistsize)
    {
        this.replistsize = replistsize;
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
     * Casts without a type check; all seven field pairs must pass JceUtil.a in tag order.
     */
    public boolean equals(Object obj)
    {
        MessageFeed messagefeed = (MessageFeed)obj;
        return JceUtil.a(type, messagefeed.type)
                && JceUtil.a(uin, messagefeed.uin)
                && JceUtil.a(msgid, messagefeed.msgid)
                && JceUtil.a(message, messagefeed.message)
                && JceUtil.a(pubdate, messagefeed.pubdate)
                && JceUtil.a(replylist, messagefeed.replylist)
                && JceUtil.a(replistsize, messagefeed.replistsize);
    }

    /**
     * Static template for the tag 6 read, null until the first read fills it.
     */
    static ArrayList defaultReplyList;
}
