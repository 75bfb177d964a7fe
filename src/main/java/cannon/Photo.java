/*
 * Holds one photo record and converts it to and from the JCE tagged binary form. It carries the
 * owner uin, album and photo ids, title and description, publish date, image URLs, album details
 * and dimensions. Reading fills tags 1 to 15 in ascending order, with tags 1 to 8 required and 9
 * to 15 optional. Writing emits the same tags in the same order, and the display method renders
 * them as labelled text. Getters expose uin, photoId, url and smartSizeUrl.
 */
package cannon;

import com.tencent.qq.taf.jce.JceDisplayer;
import com.tencent.qq.taf.jce.JceInputStream;
import com.tencent.qq.taf.jce.JceOutputStream;
import com.tencent.qq.taf.jce.JceStruct;
import com.tencent.qq.taf.jce.JceUtil;

public final class Photo extends JceStruct {
	/**
	 * Field initializers run before this body, so every setter receives its declared default (0
	 * for uin and "" for the strings) and nothing changes.
	 */
	public Photo() {
		setUin(this.uin);
		setAlbumId(this.albumId);
		setPhotoId(this.photoId);
		setTitle(this.title);
		setDesc(this.desc);
		setPubDate(this.pubDate);
		setThumbnail(this.thumbnail);
		setUrl(this.url);
		setDamnImgUrl(this.damnImgUrl);
		setSmartSizeUrl(this.smartSizeUrl);
		setAlbumName(this.albumName);
		setAlbumNum(this.albumNum);
		setCmtNum(this.cmtNum);
		setWidth(this.width);
		setHeight(this.height);
	}

	public long getUin() {
		return this.uin;
	}

	public void setPubDate(int paramInt) {
		this.pubDate = paramInt;
	}

	public void setUin(long paramLong) {
		this.uin = paramLong;
	}

	@Override
	public void a(JceInputStream paramJceInputStream) {
		setUin(paramJceInputStream.a(this.uin, 1, true));
		setAlbumId(paramJceInputStream.a(2, true));
		setPhotoId(paramJceInputStream.a(3, true));
		setTitle(paramJceInputStream.a(4, true));
		setDesc(paramJceInputStream.a(5, true));
		setPubDate(paramJceInputStream.a(this.pubDate, 6, true));
		setThumbnail(paramJceInputStream.a(7, true));
		setUrl(paramJceInputStream.a(8, true));
		setDamnImgUrl(paramJceInputStream.a(9, false));
		setSmartSizeUrl(paramJceInputStream.a(10, false));
		setAlbumName(paramJceInputStream.a(11, false));
		setAlbumNum(paramJceInputStream.a(this.albumNum, 12, false));
		setCmtNum(paramJceInputStream.a(this.cmtNum, 13, false));
		setWidth(paramJceInputStream.a(this.width, 14, false));
		setHeight(paramJceInputStream.a(this.height, 15, false));
	}

	@Override
	public void a(JceOutputStream paramJceOutputStream) {
		paramJceOutputStream.a(this.uin, 1);
		paramJceOutputStream.a(this.albumId, 2);
		paramJceOutputStream.a(this.photoId, 3);
		paramJceOutputStream.a(this.title, 4);
		paramJceOutputStream.a(this.desc, 5);
		paramJceOutputStream.a(this.pubDate, 6);
		paramJceOutputStream.a(this.thumbnail, 7);
		paramJceOutputStream.a(this.url, 8);
		if (this.damnImgUrl != null)
			paramJceOutputStream.a(this.damnImgUrl, 9);
		if (this.smartSizeUrl != null)
			paramJceOutputStream.a(this.smartSizeUrl, 10);
		if (this.albumName != null)
			paramJceOutputStream.a(this.albumName, 11);
		paramJceOutputStream.a(this.albumNum, 12);
		paramJceOutputStream.a(this.cmtNum, 13);
		paramJceOutputStream.a(this.width, 14);
		paramJceOutputStream.a(this.height, 15);
	}

	public void setAlbumId(String paramString) {
		this.albumId = paramString;
	}

	@Override
	public void a(StringBuilder paramStringBuilder, int paramInt) {
		JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
		localJceDisplayer.a(this.uin, "uin");
		localJceDisplayer.a(this.albumId, "albumid");
		localJceDisplayer.a(this.photoId, "photoid");
		localJceDisplayer.a(this.title, "title");
		localJceDisplayer.a(this.desc, "desc");
		localJceDisplayer.a(this.pubDate, "pubdate");
		localJceDisplayer.a(this.thumbnail, "thumbnail");
		localJceDisplayer.a(this.url, "url");
		localJceDisplayer.a(this.damnImgUrl, "damnimgurl");
		localJceDisplayer.a(this.smartSizeUrl, "SmarlSizeUrl");
		localJceDisplayer.a(this.albumName, "albumname");
		localJceDisplayer.a(this.albumNum, "albumnum");
		localJceDisplayer.a(this.cmtNum, "cmtnum");
		localJceDisplayer.a(this.width, "width");
		localJceDisplayer.a(this.height, "height");
	}

	public String getPhotoId() {
		return this.photoId;
	}

	public void setAlbumNum(int paramInt) {
		this.albumNum = paramInt;
	}

	public void setPhotoId(String paramString) {
		this.photoId = paramString;
	}

	public String getUrl() {
		return this.url;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public void setCmtNum(int paramInt) {
		this.cmtNum = paramInt;
	}

	public void setDesc(String paramString) {
		this.desc = paramString;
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

	public String getSmartSizeUrl() {
		return this.smartSizeUrl;
	}

	public void setWidth(int paramInt) {
		this.width = paramInt;
	}

	public void setThumbnail(String paramString) {
		this.thumbnail = paramString;
	}

	public void setHeight(int paramInt) {
		this.height = paramInt;
	}

	@Override
	public boolean equals(Object paramObject) {
		// Cast without a type or null check, so a non-Photo argument throws ClassCastException and
		// null throws NullPointerException.
		Photo localPhoto = (Photo) paramObject;
		// Compares all 15 serialized fields through JceUtil.a in tag order and stops at the first
		// mismatch.
		return (JceUtil.a(this.uin, localPhoto.uin)) && (JceUtil.a(this.albumId, localPhoto.albumId))
				&& (JceUtil.a(this.photoId, localPhoto.photoId)) && (JceUtil.a(this.title, localPhoto.title))
				&& (JceUtil.a(this.desc, localPhoto.desc)) && (JceUtil.a(this.pubDate, localPhoto.pubDate))
				&& (JceUtil.a(this.thumbnail, localPhoto.thumbnail)) && (JceUtil.a(this.url, localPhoto.url))
				&& (JceUtil.a(this.damnImgUrl, localPhoto.damnImgUrl))
				&& (JceUtil.a(this.smartSizeUrl, localPhoto.smartSizeUrl))
				&& (JceUtil.a(this.albumName, localPhoto.albumName)) && (JceUtil.a(this.albumNum, localPhoto.albumNum))
				&& (JceUtil.a(this.cmtNum, localPhoto.cmtNum)) && (JceUtil.a(this.width, localPhoto.width))
				&& (JceUtil.a(this.height, localPhoto.height));
	}

	public void setUrl(String paramString) {
		this.url = paramString;
	}

	public void setDamnImgUrl(String paramString) {
		this.damnImgUrl = paramString;
	}

	public void setSmartSizeUrl(String paramString) {
		this.smartSizeUrl = paramString;
	}

	public void setAlbumName(String paramString) {
		this.albumName = paramString;
	}

	/**
	 * These defaults are the values a fresh Photo writes and the type hints its reader passes.
	 * Strings start as "", so the optional tags 9 to 11 are skipped only after null is stored.
	 */
	public long uin = 0L;
	public String albumId = "";
	public String photoId = "";
	public String title = "";
	public String desc = "";
	public int pubDate = 0;
	public String thumbnail = "";
	public String url = "";
	public String damnImgUrl = "";
	public String smartSizeUrl = "";
	public String albumName = "";
	public int albumNum = 0;
	public int cmtNum = 0;
	public int width = 0;
	public int height = 0;
}
