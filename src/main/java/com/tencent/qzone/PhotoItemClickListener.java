/*
 * Opens the single-photo screen for the tapped grid cell. It passes the photo's owner uin, the
 * album id, the photo id, the full URL and the smart-size thumbnail URL as extras.
 */
package com.tencent.qzone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cannon.Photo;

class PhotoItemClickListener implements AdapterView.OnItemClickListener { 
	final QZonePhotosActivity activity;
    
    PhotoItemClickListener(final QZonePhotosActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Photo photo = activity.gridView.getPhotoList().getPhoto(position);
		String photoId = photo.photoId;
		String albumId = activity.albumId;
		long uin = photo.getUin();
		Intent intent = new Intent(activity.getApplicationContext(), QZoneSinglePhotoActivity.class);
		intent.putExtra("QZ_new_uin", uin);
		intent.putExtra("QZ_ALBUM_ID", albumId);
		intent.putExtra("QZ_PHOTO_ID", photoId);
		intent.putExtra("QZ_PHOTO_URL", photo.getUrl());
		intent.putExtra("QZ_PHOTO_THUMB", photo.getSmartSizeUrl());
		// With CLEAR_TOP, if a single-photo activity is already in the task, the activities above
		// it are closed instead of another one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);	
	}

}
