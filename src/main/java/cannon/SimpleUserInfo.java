/*
 * Carries a user's basic profile as a JCE structure whose six fields map to tags 1 to 6. readFrom
 * reads every tag as required and stores each value through its setter, writeTo writes the same
 * tags in the same order, and display prints them with JceDisplayer.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class SimpleUserInfo extends JceStruct
{
	public long userId;
	public String nickname;
	public String qzoneName;
	public int gender;
	public int vipLevel;
	public String remark;

	/**
	 * Strings start as empty rather than null, so a new object can be written straight away; the
	 * setter calls then store the same defaults again.
	 */
	public SimpleUserInfo()
	{
		this.userId = 0L;

		this.nickname = "";

		this.qzoneName = "";

		this.gender = 0;

		this.vipLevel = 0;

		this.remark = "";
		setUserId(this.userId);
		setNickname(this.nickname);
		setQzoneName(this.qzoneName);
		setGender(this.gender);
		setVipLevel(this.vipLevel);
		setRemark(this.remark);
	}

	public void setGender(int gender)
	{
		this.gender = gender;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	@Override
	public void readFrom(JceInputStream stream)
	{
		// For the primitive fields the current value is passed so the stream picks the matching
		// type; every flag is true, so all six tags are required from the sender.
		setUserId(stream.read(this.userId, 1, true));
		setNickname(stream.readString(2, true));
		setQzoneName(stream.readString(3, true));
		setGender(stream.read(this.gender, 4, true));
		setVipLevel(stream.read(this.vipLevel, 5, true));
		setRemark(stream.readString(6, true));
	}

	@Override
	public void writeTo(JceOutputStream stream)
	{
		// Tag numbers and order here must stay in step with readFrom, since the reader finds each
		// value by its tag.
		stream.write(this.userId, 1);
		stream.write(this.nickname, 2);
		stream.write(this.qzoneName, 3);
		stream.write(this.gender, 4);
		stream.write(this.vipLevel, 5);
		stream.write(this.remark, 6);
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	@Override
	public void display(StringBuilder builder, int level)
	{
		JceDisplayer displayer = new JceDisplayer(builder, level);
		displayer.display(this.userId, "userid");
		displayer.display(this.nickname, "nickname");
		displayer.display(this.qzoneName, "qzonename");
		displayer.display(this.gender, "gender");
		displayer.display(this.vipLevel, "viplevel");
		displayer.display(this.remark, "remark");
	}

	public void setVipLevel(int vipLevel)
	{
		this.vipLevel = vipLevel;
	}

	public void setQzoneName(String qzoneName)
	{
		this.qzoneName = qzoneName;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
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
	 * True only when all six fields match under JceUtil.equals.
	 */
	@Override
	public boolean equals(Object other)
	{
		SimpleUserInfo info = (SimpleUserInfo)other;
		return (JceUtil.equals(this.userId, info.userId)) && (JceUtil.equals(this.nickname, info.nickname)) && (JceUtil.equals(this.qzoneName, info.qzoneName)) && (JceUtil.equals(this.gender, info.gender)) && (JceUtil.equals(this.vipLevel, info.vipLevel)) && (JceUtil.equals(this.remark, info.remark));
	}
}
