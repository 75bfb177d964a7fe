/*
 * Web view client for the app page. When a page finishes, it enables the back and home icons from
 * the view's history. On the first page after opening, it clears that history and disables both
 * icons. Page starts and URL overrides take effect only while the web view is visible.
 */
package com.tencent.qzone;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qzone.command.QZonePrograssCMD;

class WebPageClient extends WebViewClient {
    final QZoneAppActivity activity;

    WebPageClient(QZoneAppActivity activity) {
        super();
        this.activity = activity;
    }

    public void onPageFinished(WebView webview, String s) {
        super.onPageFinished(webview, s);
        activity.backIcon.setEnabled(activity.webView.canGoBack());
        // homeIcon follows canGoForward.
        activity.homeIcon.setEnabled(activity.webView.canGoForward());
        if(activity.isWebShowing) {
            activity.isWebShowing = false;
            webview.clearHistory();
            activity.backIcon.setEnabled(false);
            activity.homeIcon.setEnabled(false);
        }
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        if(activity.webView.getVisibility() == 0) {
            // Each started URL is recorded in urlHistory, and a progress message is shown.
            activity.urlHistory.add(s);
            (new QZonePrograssCMD(activity.handler, true, activity.getString(R.string.repquery_progress_text))).sendProgress();
            super.onPageStarted(webview, s, bitmap);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String s) {
        // False is returned while the web view is not visible.
        return activity.webView.getVisibility() == 0 ? super.shouldOverrideUrlLoading(webview, s) : false;
    }
}
