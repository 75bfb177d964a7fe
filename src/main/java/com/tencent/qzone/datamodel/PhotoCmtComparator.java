/*
 * Sorts photo comments oldest first: compare casts both arguments to PhotoCmt, so any other type
 * throws ClassCastException, and ranks them by commentTime alone.
 */
package com.tencent.qzone.datamodel;

import cannon.PhotoCmt;

import java.util.Comparator;

class PhotoCmtComparator implements Comparator
{
	final QZAlbumData albumData;
	PhotoCmtComparator(QZAlbumData data)
	{
		this.albumData = data;
	}
	public int comparePhotoCmt(PhotoCmt photocmt1, PhotoCmt photocmt2)
	{
		// Orders by ascending commentTime. Equal times give 0.
		int i = photocmt1.commentTime > photocmt2.commentTime ? 1 : (photocmt1.commentTime < photocmt2.commentTime ? -1 : 0);
		return i;
	}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		return comparePhotoCmt((PhotoCmt)obj1, (PhotoCmt)obj2);
	}
}
