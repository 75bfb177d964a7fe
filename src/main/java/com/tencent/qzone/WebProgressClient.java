/*
 * Chrome client that passes progress changes straight to the default WebChromeClient handling and
 * adds no behaviour of its own.
 */
package com.tencent.qzone;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {
    final QZoneAppActivity activity;

    WebProgressClient(QZoneAppActivity activity) {
        super();
        this.activity = activity;
    }

    public void onProgressChanged(WebView webview, int i) {
        super.onProgressChanged(webview, i);
    }
}
