package com.tencent.qq;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Downloads met in the browser tab are handed to the system, which picks an app for the file.
 */
class BrowserDownloadListener implements DownloadListener {
    final QQBrowserActivity activity;

    BrowserDownloadListener(QQBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
    }
}
