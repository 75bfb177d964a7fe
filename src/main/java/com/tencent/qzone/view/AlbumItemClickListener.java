/*
 * Turns a tap on an album list item into an Intent for the single-photo activity. The Intent is
 * not started here: it is handed to the album view's handler as the object of message 100.
 */
package com.tencent.qzone.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.qzone.QZoneSinglePhotoActivity;
import com.tencent.qzone.view.model.Valbum;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	final QZoneAlbumView albumView;

	AlbumItemClickListener(QZoneAlbumView albumView) {
		this.albumView = albumView;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Valbum album = albumView.adapter.getAlbum(position);

		String photoListName = album.getDescription();		
		long myUin = album.getId();
		
		Intent intent = new Intent(albumView.context, QZoneSinglePhotoActivity.class);
		// The album's id goes under QZ_new_uin and its description under QZ_ALBUM_ID, and
		// CLEAR_TOP is set on the intent.
		intent.putExtra("QZ_new_uin", myUin);
		intent.putExtra("QZ_ALBUM_ID", photoListName);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Message msg = albumView.handler.obtainMessage(100, intent);
		albumView.handler.sendMessage(msg);
	}
}
