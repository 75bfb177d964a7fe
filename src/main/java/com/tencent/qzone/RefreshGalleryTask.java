/*
 * Runnable that ends a load-more cycle. It clears loadingMore, reloads and redraws the gallery,
 * and records the selected photo's keys.
 */
package com.tencent.qzone;

import cannon.Photo;

class RefreshGalleryTask implements Runnable {
    final QZoneSinglePhotoActivity activity;

    RefreshGalleryTask(QZoneSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        // loadingMore is cleared even when there is no adapter yet.
        if(activity.adapter == null) {
            return;
        }

        activity.adapter.reloadPhotos();
        activity.adapter.notifyDataSetChanged();
        activity.gallery.setSelection(activity.gallery.getSelectedItemPosition());
        Photo photo = activity.adapter.getPhoto(activity.selectedIndex);
        // A null photo at selectedIndex leaves both keys as they were.
        if(photo != null) {
            activity.selectedPhotoKey = photo.smartSizeUrl;
            activity.pendingPhotoKey = photo.photoId;
        }
    }
}
