package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

/**
 * There are two numbered fields, name (1) and count (2). Both are read with true and both are
 * written with no null check.
 */
public final class Category extends JceStruct {

	/**
	 * Initializers run first, so these calls store the empty name and zero count again.
	 */
	public Category() {
		setName(name);
		setCount(count);
	}

	public void setCount(int i) {
		count = i;
	}

	@Override
	public void readFrom(JceInputStream stream) {
		setName(stream.a(1, true));
		setCount(stream.a(count, 2, true));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.a(name, 1);
		stream.a(count, 2);
	}

	public void setName(String s) {
		name = s;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(name, "name");
		displayer.a(count, "count");
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return obj;
	}

	@Override
	public boolean equals(Object obj) {
		Category category = (Category) obj;
		return JceUtil.a(name, category.name)
				&& JceUtil.a(count, category.count);
	}

	public String name = "";
	public int count = 0;
}
