/*
 * Runnable that clears loadingMore and then passes its stored text to the activity's showMessage.
 */
package com.tencent.qzone;

class ShowStringTask implements Runnable {
    final QZoneSinglePhotoActivity activity;
    final String text;

    ShowStringTask(QZoneSinglePhotoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.loadingMore = false;
        activity.showMessage(text);
    }
}
