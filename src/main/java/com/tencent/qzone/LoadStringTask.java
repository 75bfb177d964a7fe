/*
 * Runnable that clears the single-photo activity's loadingMore flag and then hands its stored text
 * to showStatus.
 */
package com.tencent.qzone;

class LoadStringTask implements Runnable {
    final QZoneSinglePhotoActivity activity;
    final String text;

    LoadStringTask(QZoneSinglePhotoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        activity.showStatus(text);
    }
}
