/*
 * Holds a user's mood text, photo URL, nickname and uin as a JCE structure under tags 1 to 4.
 * readFrom reads all four as required and stores them through the setters, writeTo emits them in
 * the same tag order, and display and equals walk the same fields.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class UserSimpleStatus extends JceStruct
{
	public String mood;
	public String photoUrl;
	public String nickname;
	public long uin;

	/**
	 * All three strings start empty and uin at 0, so a new object has no null field to write.
	 */
	public UserSimpleStatus()
	{
		this.mood = "";

		this.photoUrl = "";

		this.nickname = "";

		this.uin = 0L;
		setMood(this.mood);
		setPhotoUrl(this.photoUrl);
		setNickname(this.nickname);
		setUin(this.uin);
	}

	public void setUin(long uin)
	{
		this.uin = uin;
	}

	@Override
	public void readFrom(JceInputStream stream)
	{
		setMood(stream.readString(1, true));
		setPhotoUrl(stream.readString(2, true));
		setNickname(stream.readString(3, true));
		// uin is read last under tag 4, with its current value passed to pick the long overload.
		setUin(stream.read(this.uin, 4, true));
	}

	@Override
	public void writeTo(JceOutputStream stream)
	{
		stream.write(this.mood, 1);
		stream.write(this.photoUrl, 2);
		stream.write(this.nickname, 3);
		stream.write(this.uin, 4);
	}

	public void setMood(String mood)
	{
		this.mood = mood;
	}

	@Override
	public void display(StringBuilder builder, int level)
	{
		JceDisplayer displayer = new JceDisplayer(builder, level);
		displayer.display(this.mood, "mood");
		displayer.display(this.photoUrl, "photourl");
		displayer.display(this.nickname, "nickname");
		displayer.display(this.uin, "uin");
	}

	public void setPhotoUrl(String photoUrl)
	{
		this.photoUrl = photoUrl;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	/**
	 * Returns super.clone(), or null when that throws CloneNotSupportedException and assertions
	 * are disabled.
	 */
	@Override
	public Object clone()
	{
		Object copy = null;

		try
		{
			copy = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			assert (false);
		}

		return copy;
	}

	/**
	 * Compares the four fields in tag order with JceUtil.equals.
	 */
	@Override
	public boolean equals(Object other)
	{
		UserSimpleStatus status = (UserSimpleStatus)other;
		return (JceUtil.equals(this.mood, status.mood)) && (JceUtil.equals(this.photoUrl, status.photoUrl)) && (JceUtil.equals(this.nickname, status.nickname)) && (JceUtil.equals(this.uin, status.uin));
	}
}
