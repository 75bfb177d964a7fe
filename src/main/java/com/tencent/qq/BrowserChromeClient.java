/*
 * Forwards WebView chrome callbacks to the browser activity's widgets: load progress goes to the
 * progress bar, the site icon to the icon view and the page title to the title view, so the
 * activity only has to expose those views.
 */
package com.tencent.qq;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient
{
    final QQBrowserActivity activity;

    BrowserChromeClient(QQBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // newProgress runs from 0 to 100, so the bar fills completely only while its max stays at
        // the default of 100.
        this.activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon)
    {
        this.activity.iconView.setImageBitmap(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        this.activity.titleView.setText(title);
    }
}
