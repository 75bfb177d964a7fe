package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

/**
 * Each field has a fixed number from 1 to 9. readFrom, writeTo and display all handle the fields
 * in that same order.
 */
public final class Album extends JceStruct {

	/**
	 * Field initializers run before this body, so each setter just stores the declared default
	 * again: zero for numbers and empty for strings.
	 */
	public Album() {
		setPrivacy(privacy);
		setUin(uin);
		setAlbumId(albumId);
		setTitle(title);
		setCover(cover);
		setTotal(total);
		setPassword(password);
		setCreateTime(createTime);
		setUpdateTime(updateTime);
	}

	public long getUin() {
		return uin;
	}

	public void setPrivacy(byte value) {
		privacy = value;
	}

	@Override
	public boolean equals(Object obj) {
		Album album = (Album) obj;
		return JceUtil.a(privacy, album.privacy)
				&& JceUtil.a(uin, album.uin)
				&& JceUtil.a(albumId, album.albumId)
				&& JceUtil.a(title, album.title)
				&& JceUtil.a(cover, album.cover)
				&& JceUtil.a(total, album.total)
				&& JceUtil.a(password, album.password)
				&& JceUtil.a(createTime, album.createTime)
				&& JceUtil.a(updateTime, album.updateTime);
	}

	public void setPassword(String s) {
		password = s;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public Object clone() {
		// If super.clone throws, the assert fires only when assertions are enabled; otherwise this
		// returns null.
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return obj;
	}

	public void setCover(String s) {
		cover = s;
	}

	public void setTotal(int i) {
		total = i;
	}

	public void setUin(long l) {
		uin = l;
	}

	@Override
	public void readFrom(JceInputStream stream) {
		// Each number here must stay paired with the same field in writeTo; changing it on one
		// side only would read a value into the wrong field.
		setPrivacy(stream.a(privacy, 1, true));
		setUin(stream.a(uin, 2, true));
		setAlbumId(stream.a(3, true));
		setTitle(stream.a(4, true));
		setCover(stream.a(5, true));
		setTotal(stream.a(total, 6, true));
		setPassword(stream.a(7, false));
		setCreateTime(stream.a(createTime, 8, false));
		setUpdateTime(stream.a(updateTime, 9, false));
	}

	@Override
	public void writeTo(JceOutputStream stream) {
		stream.b(privacy, 1);
		stream.a(uin, 2);
		stream.a(albumId, 3);
		stream.a(title, 4);
		stream.a(cover, 5);
		stream.a(total, 6);
		// A null password is left out of the output; the other string fields are written whatever
		// they hold.
		if (password != null) {
			stream.a(password, 7);
		}
		stream.a(createTime, 8);
		stream.a(updateTime, 9);
	}

	public void setAlbumId(String s) {
		albumId = s;
	}

	public String getAlbumId() {
		return albumId;
	}

	@Override
	public void display(StringBuilder builder, int i) {
		JceDisplayer displayer = new JceDisplayer(builder, i);
		displayer.a(privacy, "privacy");
		displayer.a(uin, "uin");
		displayer.a(albumId, "albumid");
		displayer.a(title, "title");
		displayer.a(cover, "cover");
		displayer.a(total, "total");
		displayer.a(password, "password");
		displayer.a(createTime, "createtime");
		displayer.a(updateTime, "updatetime");
	}

	public void setCreateTime(int i) {
		createTime = i;
	}

	public void setTitle(String s) {
		title = s;
	}

	public String getTitle() {
		return title;
	}

	public void setUpdateTime(int i) {
		updateTime = i;
	}

	public String getCover() {
		return cover;
	}

	public byte privacy = 0;
	public long uin = 0L;
	public String albumId = "";
	public String title = "";
	public String cover = "";
	public int total = 0;
	public String password = "";
	public int createTime = 0;
	public int updateTime = 0;
}
