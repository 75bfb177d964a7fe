/*
 * Opens the reply screen for a tapped comment row. The comment, its author and the photo's
 * identifiers are passed as intent extras, with the thumbnail URL, owner uin and photo id read
 * from the comment activity.
 */
package com.tencent.qzone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cannon.PhotoCmt;

class CommentItemClickListener implements AdapterView.OnItemClickListener {
    final QZonePhotoCommentActivity activity;

    CommentItemClickListener(QZonePhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Position 0 never opens a reply; only positions 1 and up are read from the adapter and
        // cast to PhotoCmt.
        if(i >= 1) {
            PhotoCmt photocmt = (PhotoCmt)activity.commentList.getAdapter().getItem(i);
            Intent intent = new Intent(activity, QZonePhotoReplyActivity.class);
            intent.putExtra("QZ_PHOTO_COMMENT", photocmt);
            intent.putExtra("QZ_PHOTO_THUMB", activity.thumbUrl);
            intent.putExtra("QZ_ALBUM_USERNAME", photocmt.nickname);
            // QZ_new_uin carries the commenter's id while QZ_ALBUM_UIN carries the activity's uin,
            // so the reply screen receives both.
            intent.putExtra("QZ_new_uin", photocmt.commentUserId);
            intent.putExtra("QZ_ALBUM_UIN", activity.uin);
            intent.putExtra("QZ_PHOTO_ID", activity.photoId);
            intent.setFlags(0x4040000);
            activity.startActivity(intent);
        }
    }
}
