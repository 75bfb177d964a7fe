/*
 * Holds a user profile: a long uin, a nickname, a qzoneName, several byte fields, an int birthday
 * and five location or text strings. It is moved to and from JCE tags 1 to 14, where tags 1 to 4
 * are required and tags 5 to 14 are optional. The writer emits the tags in the same order, always
 * writes the numeric ones and skips null strings. Getters cover only some fields; callers reach
 * the others through the public fields.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class Profile
    extends JceStruct
{

    /**
     * The five trailing strings start as "", not null. A new Profile therefore writes tags 10 to
     * 14 with empty values until they are set to null.
     */
    public Profile()
    {
        uin = 0L;
        nickname = "";
        qzoneName = "";
        vip = 0;
        gender = 0;
        age = 0;
        birthday = 0;
        astro = 0;
        marriage = 0;
        country = "";
        province = "";
        city = "";
        portrait = "";
        birthdayStr = "";
        setUin(uin);
        setNickname(nickname);
        setQzoneName(qzoneName);
        setVip(vip);
        setGender(gender);
        setAge(age);
        setBirthday(birthday);
        setAstro(astro);
        setMarriage(marriage);
        setCountry(country);
        setProvince(province);
        setCity(city);
        setPortrait(portrait);
        setBirthdayStr(birthdayStr);
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setVip(byte byte0)
    {
        vip = byte0;
    }

    public void setBirthday(int i)
    {
        birthday = i;
    }

    public void setUin(long l)
    {
        uin = l;
    }

    @Override
    public void a(JceInputStream jceinputstream)
    {
        // Tags 1 to 4 pass true as the required flag. Each number passes its current value as the
        // default, which also picks the long, byte or int overload.
        setUin(jceinputstream.a(uin, 1, true));
        setNickname(jceinputstream.a(2, true));
        setQzoneName(jceinputstream.a(3, true));
        setVip(jceinputstream.a(vip, 4, true));
        // From tag 5 onward the flag is false, so a missing optional numeric tag leaves the value
        // passed in; for a new Profile that is 0.
        setGender(jceinputstream.a(gender, 5, false));
        setAge(jceinputstream.a(age, 6, false));
        setBirthday(jceinputstream.a(birthday, 7, false));
        setAstro(jceinputstream.a(astro, 8, false));
        setMarriage(jceinputstream.a(marriage, 9, false));
        // Optional string tags 10 to 14 take no default argument.
        setCountry(jceinputstream.a(10, false));
        setProvince(jceinputstream.a(11, false));
        setCity(jceinputstream.a(12, false));
        setPortrait(jceinputstream.a(13, false));
        setBirthdayStr(jceinputstream.a(14, false));
    }

    @Override
    public void a(JceOutputStream jceoutputstream)
    {
        jceoutputstream.a(uin, 1);
        jceoutputstream.a(nickname, 2);
        jceoutputstream.a(qzoneName, 3);
        // vip, gender, age, astro and marriage are Java bytes, limited to -128 to 127, and are
        // written through b. birthday is an int and goes through a.
        jceoutputstream.b(vip, 4);
        jceoutputstream.b(gender, 5);
        jceoutputstream.b(age, 6);
        jceoutputstream.a(birthday, 7);
        jceoutputstream.b(astro, 8);
        jceoutputstream.b(marriage, 9);
        // Each trailing string is written only when non-null, so null omits its tag, matching the
        // optional reads.
        if(country != null)
            jceoutputstream.a(country, 10);
        if(province != null)
            jceoutputstream.a(province, 11);
        if(city != null)
            jceoutputstream.a(city, 12);
        if(portrait != null)
            jceoutputstream.a(portrait, 13);
        if(birthdayStr != null)
            jceoutputstream.a(birthdayStr, 14);
    }

    public void setNickname(String s)
    {
        nickname = s;
    }

    @Override
    public void a(StringBuilder stringbuilder, int i)
    {
        // The labels are mostly lowercase field names, but portrait prints as Portrait and
        // birthdayStr as birthdaystr.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.a(uin, "uin");
        jcedisplayer.a(nickname, "nickname");
        jcedisplayer.a(qzoneName, "qzonename");
        jcedisplayer.a(vip, "vip");
        jcedisplayer.a(gender, "gender");
        jcedisplayer.a(age, "age");
        jcedisplayer.a(birthday, "birthday");
        jcedisplayer.a(astro, "astro");
        jcedisplayer.a(marriage, "marriage");
        jcedisplayer.a(country, "country");
        jcedisplayer.a(province, "province");
        jcedisplayer.a(city, "city");
        jcedisplayer.a(portrait, "Portrait");
        jcedisplayer.a(birthdayStr, "birthdaystr");
    }

    public byte getGender()
    {
        return gender;
    }

    public void setGender(byte byte0)
    {
        gender = byte0;
    }

    public void setQzoneName(String s)
    {
        qzoneName = s;
    }

    public byte getAge()
    {
        return age;
    }

    public void setAge(byte byte0)
    {
        age = byte0;
    }

    public void setCountry(String s)
    {
        country = s;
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

    public int getBirthday()
    {
        return birthday;
    }

    public void setAstro(byte byte0)
    {
        astro = byte0;
    }

    public void setProvince(String s)
    {
        province = s;
    }

    public byte getAstro()
    {
        return astro;
    }

    public void setMarriage(byte byte0)
    {
        marriage = byte0;
    }

    public void setCity(String s)
    {
        city = s;
    }

    @Override
    public boolean equals(Object obj)
    {
        Profile profile = (Profile)obj;
        // Compares all fourteen fields in declaration order through JceUtil.a and stops at the
        // first unequal pair.
        return JceUtil.a(uin, profile.uin) && JceUtil.a(nickname, profile.nickname) && JceUtil.a(qzoneName, profile.qzoneName) && JceUtil.a(vip, profile.vip) && JceUtil.a(gender, profile.gender) && JceUtil.a(age, profile.age) && JceUtil.a(birthday, profile.birthday) && JceUtil.a(astro, profile.astro) && JceUtil.a(marriage, profile.marriage) && JceUtil.a(country, profile.country) && JceUtil.a(province, profile.province) && JceUtil.a(city, profile.city) && JceUtil.a(portrait, profile.portrait) && JceUtil.a(birthdayStr, profile.birthdayStr);
    }

    public byte getMarriage()
    {
        return marriage;
    }

    public void setPortrait(String s)
    {
        portrait = s;
    }

    public String getCountry()
    {
        return country;
    }

    public void setBirthdayStr(String s)
    {
        birthdayStr = s;
    }

    public String getProvince()
    {
        return province;
    }

    public String getCity()
    {
        return city;
    }

    public long uin;
    public String nickname;
    public String qzoneName;
    public byte vip;
    public byte gender;
    /**
     * A byte, so ages above 127 cannot be stored without wrapping. For example, (byte) 130 is
     * -126.
     */
    public byte age;
    public int birthday;
    public byte astro;
    public byte marriage;
    public String country;
    public String province;
    public String city;
    public String portrait;
    public String birthdayStr;
}
