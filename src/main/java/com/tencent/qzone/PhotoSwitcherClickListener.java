package com.tencent.qzone;

import android.view.View;

/**
 * A tap on the large photo shows or hides the thumbnail strip.
 */
class PhotoSwitcherClickListener implements View.OnClickListener {
    final QZoneSinglePhotoActivity activity;

    PhotoSwitcherClickListener(QZoneSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.gallery.getVisibility() == View.VISIBLE) {
            activity.gallery.setVisibility(View.GONE);
        } else {
            activity.gallery.setVisibility(View.VISIBLE);
        }
    }
}
