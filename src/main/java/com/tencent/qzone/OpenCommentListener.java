/*
 * Click handler that opens the comment screen for the photo being shown and expects a result back
 * under request code 737373.
 */
package com.tencent.qzone;

import android.content.Intent;
import android.view.View;

class OpenCommentListener implements View.OnClickListener {
    final QZoneSinglePhotoActivity activity;

    OpenCommentListener(QZoneSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Nothing opens until the album owner id is nonzero and both the album id and the current
        // photo exist.
        if(activity.albumUin == 0L || activity.albumId == null || activity.currentPhoto == null)
            return;

        Intent intent = new Intent(activity, QZonePhotoCommentActivity.class);
        intent.putExtra("QZ_ALBUM_USERNAME", activity.albumUsername);
        intent.putExtra("QZ_new_uin", activity.albumUin);
        intent.putExtra("QZ_ALBUM_ID", activity.albumId);
        // The photo id and URL are read from currentPhoto, which the guard above has checked is
        // non-null.
        intent.putExtra("QZ_PHOTO_ID", activity.currentPhoto.getPhotoId());
        intent.putExtra("QZ_PHOTO_THUMB", activity.currentPhoto.getUrl());
        intent.setFlags(0x4040000);
        activity.startActivityForResult(intent, 737373);
    }
}
