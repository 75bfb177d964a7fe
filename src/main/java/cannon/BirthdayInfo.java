package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class BirthdayInfo extends JceStruct {

	/**
	 * Initializers run first, so these calls restore the defaults; isSend starts true, unlike the
	 * zero and empty defaults of the other fields.
	 */
	public BirthdayInfo() {
		setUin(uin);
		setNick(nick);
		setIsSend(isSend);
		setBirthday(birthday);
	}

	public void setUin(long l) {
		uin = l;
	}

	@Override
	public boolean equals(Object obj) {
		BirthdayInfo other = (BirthdayInfo) obj;
		return JceUtil.a(uin, other.uin)
				&& JceUtil.a(nick, other.nick)
				&& JceUtil.a(isSend, other.isSend)
				&& JceUtil.a(birthday, other.birthday);
	}

	public void setIsSend(boolean flag) {
		isSend = flag;
	}

	public void setBirthday(String s) {
		birthday = s;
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
	public void readFrom(JceInputStream stream) {
		// Numbers 1 to 4 match writeTo, which writes all four fields with no null checks.
		setUin(stream.a(uin, 1, true));
		setNick(stream.a(2, true));
		setIsSend(stream.a(isSend, 3, true));
		setBirthday(stream.a(4, true));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.a(uin, 1);
		stream.a(nick, 2);
		stream.a(isSend, 3);
		stream.a(birthday, 4);
	}

	public void setNick(String s) {
		nick = s;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(uin, "uin");
		displayer.a(nick, "nick");
		displayer.a(isSend, "isSend");
		displayer.a(birthday, "birthday");
	}

	public long uin = 0L;
	public String nick = "";
	public boolean isSend = true;
	public String birthday = "";
}
