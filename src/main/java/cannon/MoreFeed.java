/*
 * Carries three ints (begin time, end time and sum) as a JCE struct. Reading requires all three at
 * tags 1 to 3, writing always emits them in that order, and the display method labels them
 * begintime, endtime and sum.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class MoreFeed extends JceStruct {
	public MoreFeed() {
		setBeginTime(this.beginTime);
		setEndTime(this.endTime);
		setSum(this.sum);
	}

	public void setBeginTime(int paramInt) {
		this.beginTime = paramInt;
	}

	@Override
	public void a(JceInputStream paramJceInputStream) {
		setBeginTime(paramJceInputStream.a(this.beginTime, 1, true));
		setEndTime(paramJceInputStream.a(this.endTime, 2, true));
		setSum(paramJceInputStream.a(this.sum, 3, true));
	}

	@Override
	public void a(JceOutputStream paramJceOutputStream) {
		paramJceOutputStream.a(this.beginTime, 1);
		paramJceOutputStream.a(this.endTime, 2);
		paramJceOutputStream.a(this.sum, 3);
	}

	@Override
	public void a(StringBuilder paramStringBuilder, int paramInt) {
		JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
		localJceDisplayer.a(this.beginTime, "begintime");
		localJceDisplayer.a(this.endTime, "endtime");
		localJceDisplayer.a(this.sum, "sum");
	}

	public void setEndTime(int paramInt) {
		this.endTime = paramInt;
	}

	public void setSum(int paramInt) {
		this.sum = paramInt;
	}

	@Override
	public Object clone() {
		Object localObject = null;
		try {
			localObject = super.clone();
		} catch (CloneNotSupportedException localCloneNotSupportedException) {
			assert (false);
		}
		return localObject;
	}

	@Override
	public boolean equals(Object paramObject) {
		// Cast without a type or null check, so another type or null throws instead of returning
		// false.
		MoreFeed localMoreFeed = (MoreFeed) paramObject;
		return (JceUtil.a(this.beginTime, localMoreFeed.beginTime))
				&& (JceUtil.a(this.endTime, localMoreFeed.endTime)) && (JceUtil.a(this.sum, localMoreFeed.sum));
	}

	public int beginTime = 0;
	public int endTime = 0;
	public int sum = 0;
}
