/*
 * Holds a guest message with its replies. The id, user, content and date sit under tags 1 to 5,
 * and the optional sign, archive, reply list and reply-list size under tags 6 to 9. The reader
 * fills fields through the setters in tag order, building a static one-element MessageReply list
 * on first use for tag 8. The writer mirrors that order and skips sign and the reply list when
 * they are null. Three getters expose msgid, content and the reply list.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GuestMessage extends JceStruct
{

    public int msgid;
    public long userid;
    public String username;
    public String content;
    public int pubdate;
    public String sign;
    public int archive;
    /**
     * Starts null, so a new message writes no tag 8; the setter keeps the caller's list by
     * reference.
     */
    public ArrayList<MessageReply> replylist;
    /**
     * Stored separately from replylist; nothing here derives it from the list's size.
     */
    public int replistsize;

    /**
     * sign starts empty and replylist null, so a fresh message writes tag 6 but not tag 8.
     */
    public GuestMessage()
    {
        msgid = 0;
        userid = 0L;
        username = "";
        content = "";
        pubdate = 0;
        sign = "";
        archive = 0;
        replylist = null;
        replistsize = 0;
    }

    public int getMsgid()
    {
        return msgid;
    }

    public void setMsgid(int msgid)
    {
        this.msgid = msgid;
    }

    public void setUserid(long userid)
    {
        this.userid = userid;
    }

    /**
     * Tags 1 to 5 are read with the flag true and 6 to 9 with false. Numeric calls receive the
     * field's current value; string calls pass only the tag and the flag.
     */
    public void a(JceInputStream jceinputstream)
    {
        setMsgid(jceinputstream.a(msgid, 1, true));
        setUserid(jceinputstream.a(userid, 2, true));
        setUsername(jceinputstream.a(3, true));
        setContent(jceinputstream.a(4, true));
        setPubdate(jceinputstream.a(pubdate, 5, true));
        setSign(jceinputstream.a(6, false));
        setArchive(jceinputstream.a(archive, 7, false));
        // one-element template that tells the stream the list's element type
        if (defaultReplyList == null)
        {
            // Static, so it is created once on the first read and reused by all later GuestMessage
            // reads. It is a separate list from MessageFeed's template with the same element type.
            defaultReplyList = new ArrayList<MessageReply>();
            MessageReply messagereply = new MessageReply();
            defaultReplyList.add(messagereply);
        }
        // The result is cast unchecked to a MessageReply list and stored as the field.
        setReplylist((ArrayList<MessageReply>) jceinputstream.a((Object) defaultReplyList, 8, false));
        setReplistsize(jceinputstream.a(replistsize, 9, false));
    }

    /**
     * Only the object fields read with flag false, sign and replylist, are null-checked. archive
     * and replistsize are written even when zero.
     */
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(msgid, 1);
        jceoutputstream.a(userid, 2);
        jceoutputstream.a(username, 3);
        jceoutputstream.a(content, 4);
        jceoutputstream.a(pubdate, 5);
        if (sign != null)
        {
            jceoutputstream.a(sign, 6);
        }
        jceoutputstream.a(archive, 7);
        if (replylist != null)
        {
            jceoutputstream.a(replylist, 8);
        }
        jceoutputstream.a(replistsize, 9);
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Passes all nine fields, each labelled with its name, to a JceDisplayer over the caller's
     * builder, in tag order.
     */
    public void a(StringBuilder stringbuilder, int i)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(msgid, "msgid");
        jcedisplayer.a(userid, "userid");
        jcedisplayer.a(username, "username");
        jcedisplayer.a(content, "content");
        jcedisplayer.a(pubdate, "pubdate");
        jcedisplayer.a(sign, "sign");
        jcedisplayer.a(archive, "archive");
        jcedisplayer.a(replylist, "replylist");
        jcedisplayer.a(replistsize, "replistsize");
    }

    public void setReplylist(ArrayList<MessageReply> replylist)
    {
        this.replylist = replylist;
    }

    public String getContent()
    {
        return content;
    }

    public void setPubdate(int pubdate)
    {
        this.pubdate = pubdate;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns the field itself as a raw ArrayList, so changes to it change this message; it is
     * null on a new instance.
     */
    public ArrayList getReplylist()
    {
        return replylist;
    }

    public void setArchive(int archive)
    {
        this.archive = archive;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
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

    public void setReplistsize(int replistsize)
    {
        this.replistsize = replistsize;
    }

    /**
     * Casts without a type check; all nine field pairs must pass JceUtil.a, tested in tag order.
     */
    public boolean equals(Object obj)
    {
        GuestMessage guestmessage = (GuestMessage) obj;
        return JceUtil.a(msgid, guestmessage.msgid)
                && JceUtil.a(userid, guestmessage.userid)
                && JceUtil.a(username, guestmessage.username)
                && JceUtil.a(content, guestmessage.content)
                && JceUtil.a(pubdate, guestmessage.pubdate)
                && JceUtil.a(sign, guestmessage.sign)
                && JceUtil.a(archive, guestmessage.archive)
                && JceUtil.a(replylist, guestmessage.replylist)
                && JceUtil.a(replistsize, guestmessage.replistsize);
    }

    /**
     * Static template for the tag 8 read, null until the first read creates it.
     */
    static ArrayList defaultReplyList;
}
