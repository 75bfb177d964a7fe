/*
 * Records a visitor as a JCE structure: uin and name under required tags 1 and 2, and visitTime,
 * portrait and lastMood under optional tags 3 to 5. readFrom stores each value through a setter,
 * writeTo writes the same tags in order, and display prints them through JceDisplayer.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class Visitor extends JceStruct
{
	public long uin;
	public String name;
	public int visitTime;
	public String portrait;
	public String lastMood;

	/**
	 * Defaults are 0 and empty strings, so every tag, including the optional ones, is written for
	 * a new object.
	 */
	public Visitor()
	{
		this.uin = 0L;

		this.name = "";

		this.visitTime = 0;

		this.portrait = "";

		this.lastMood = "";
		setUin(this.uin);
		setName(this.name);
		setVisitTime(this.visitTime);
		setPortrait(this.portrait);
		setLastMood(this.lastMood);
	}

	public void setVisitTime(int visitTime)
	{
		this.visitTime = visitTime;
	}

	public void setUin(long uin)
	{
		this.uin = uin;
	}

	@Override
	public void readFrom(JceInputStream stream)
	{
		setUin(stream.read(this.uin, 1, true));
		setName(stream.readString(2, true));
		// The false flag marks tags 3 to 5 optional, so input that holds only uin and name can
		// still be read.
		setVisitTime(stream.read(this.visitTime, 3, false));
		setPortrait(stream.readString(4, false));
		setLastMood(stream.readString(5, false));
	}

	@Override
	public void writeTo(JceOutputStream stream)
	{
		stream.write(this.uin, 1);
		stream.write(this.name, 2);
		// visitTime is always written; portrait and lastMood are left out when null, which the
		// optional reads of tags 4 and 5 accept.
		stream.write(this.visitTime, 3);

		if (this.portrait != null)
		{
			stream.write(this.portrait, 4);
		}

		if (this.lastMood != null)
		{
			stream.write(this.lastMood, 5);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void display(StringBuilder builder, int level)
	{
		JceDisplayer displayer = new JceDisplayer(builder, level);
		displayer.display(this.uin, "uin");
		displayer.display(this.name, "name");
		displayer.display(this.visitTime, "visittime");
		displayer.display(this.portrait, "portrait");
		displayer.display(this.lastMood, "lastmood");
	}

	public void setPortrait(String portrait)
	{
		this.portrait = portrait;
	}

	public void setLastMood(String lastMood)
	{
		this.lastMood = lastMood;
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
	 * Matches only when all five fields are equal under JceUtil.equals.
	 */
	@Override
	public boolean equals(Object other)
	{
		Visitor visitor = (Visitor)other;
		return (JceUtil.equals(this.uin, visitor.uin)) && (JceUtil.equals(this.name, visitor.name)) && (JceUtil.equals(this.visitTime, visitor.visitTime)) && (JceUtil.equals(this.portrait, visitor.portrait)) && (JceUtil.equals(this.lastMood, visitor.lastMood));
	}
}
