/*
 * Pairs a photo id string with a boolean flag as a two-tag JCE structure: readFrom and writeTo use
 * tag 1 for photoId and tag 2 for hasCmt, both required, and display prints them.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class SmallPhoto extends JceStruct
{
	public String photoId;
	public boolean hasCmt;

	/**
	 * hasCmt defaults to true and photoId to an empty string, which is what a new object writes.
	 */
	public SmallPhoto()
	{
		this.photoId = "";

		this.hasCmt = true;
		setPhotoId(this.photoId);
		setHasCmt(this.hasCmt);
	}

	@Override
	public void readFrom(JceInputStream stream)
	{
		setPhotoId(stream.readString(1, true));
		// this.hasCmt is passed only to pick the boolean overload of read.
		setHasCmt(stream.read(this.hasCmt, 2, true));
	}

	@Override
	public void writeTo(JceOutputStream stream)
	{
		stream.write(this.photoId, 1);
		stream.write(this.hasCmt, 2);
	}

	public void setPhotoId(String photoId)
	{
		this.photoId = photoId;
	}

	@Override
	public void display(StringBuilder builder, int level)
	{
		JceDisplayer displayer = new JceDisplayer(builder, level);
		displayer.display(this.photoId, "photoid");
		displayer.display(this.hasCmt, "hascmt");
	}

	public void setHasCmt(boolean hasCmt)
	{
		this.hasCmt = hasCmt;
	}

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

	@Override
	public boolean equals(Object other)
	{
		SmallPhoto photo = (SmallPhoto)other;
		return (JceUtil.equals(this.photoId, photo.photoId)) && (JceUtil.equals(this.hasCmt, photo.hasCmt));
	}
}
