/*
 * Holds a short post record: a title, an int id, an int publish time, two boolean flags and
 * optional content text. It is moved to and from JCE tags 1 to 6, where the first five are
 * required and content is optional. The writer mirrors the reader's tag order and omits content
 * when it is null. A labelled display and a field-by-field equals complete the struct.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class PrivBlog
    extends JceStruct
{

    /**
     * Both flags start as true, not false. A PrivBlog written before setQuote or setHasPic is
     * called therefore sends true in tags 4 and 5.
     */
    public PrivBlog()
    {
        title = "";
        blogId = 0;
        pubTime = 0;
        isQuote = true;
        isHasPic = true;
        content = "";
        setTitle(title);
        setBlogId(blogId);
        setPubTime(pubTime);
        setQuote(isQuote);
        setHasPic(isHasPic);
        setContent(content);
    }

    public void setBlogId(int i)
    {
        blogId = i;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        setTitle(jceinputstream.a(1, true));
        // The current int and boolean values are passed as defaults, and their types pick the int
        // and boolean read overloads.
        setBlogId(jceinputstream.a(blogId, 2, true));
        setPubTime(jceinputstream.a(pubTime, 3, true));
        setQuote(jceinputstream.a(isQuote, 4, true));
        setHasPic(jceinputstream.a(isHasPic, 5, true));
        // Tag 6 passes false, so content is optional and read with no default argument.
        setContent(jceinputstream.a(6, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(title, 1);
        jceoutputstream.a(blogId, 2);
        jceoutputstream.a(pubTime, 3);
        jceoutputstream.a(isQuote, 4);
        jceoutputstream.a(isHasPic, 5);
        // Content is the only guarded field. A null value leaves tag 6 out, which matches its
        // optional read.
        if(content != null)
            jceoutputstream.a(content, 6);
    }

    public void setTitle(String s)
    {
        title = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // The labels here keep the field names' camel case, unlike the lowercase labels of the
        // other structs.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(title, "title");
        jcedisplayer.a(blogId, "blogId");
        jcedisplayer.a(pubTime, "pubTime");
        jcedisplayer.a(isQuote, "isQuote");
        jcedisplayer.a(isHasPic, "isHasPic");
        jcedisplayer.a(content, "content");
    }

    public void setQuote(boolean flag)
    {
        isQuote = flag;
    }

    public void setPubTime(int i)
    {
        pubTime = i;
    }

    public void setContent(String s)
    {
        content = s;
    }

    public void setHasPic(boolean flag)
    {
        isHasPic = flag;
    }

    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            // The assert fires only when assertions are enabled; otherwise a failure from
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
        PrivBlog privblog = (PrivBlog)obj;
        // Compares the six fields in declaration order through JceUtil.a and stops at the first
        // mismatch.
        return JceUtil.a(title, privblog.title) && JceUtil.a(blogId, privblog.blogId) && JceUtil.a(pubTime, privblog.pubTime) && JceUtil.a(isQuote, privblog.isQuote) && JceUtil.a(isHasPic, privblog.isHasPic) && JceUtil.a(content, privblog.content);
    }

    public String title;
    public int blogId;
    public int pubTime;
    public boolean isQuote;
    public boolean isHasPic;
    public String content;
}
