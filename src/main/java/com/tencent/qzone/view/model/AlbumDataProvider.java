/*
 * Declares album queries keyed by a long user number and an album name: raw lists of albums, and
 * boolean checks on a name and on ownership.
 */
package com.tencent.qzone.view.model;

import java.util.List;

public interface AlbumDataProvider {

	public boolean hasAlbumName(String name);
	
	public List getAlbums(long uin);

	public List getAlbumsByName(long uin, String name);

	public boolean isAlbumOwned(long uin,String name);
}
