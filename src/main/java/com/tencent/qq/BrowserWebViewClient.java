/*
 * Keeps the browser activity's toolbar in step with page loads. onPageStarted hides the soft
 * keyboard, records the URL in the static lastUrl, shows a progress bar reset to 0 and the icon,
 * and turns the expand button into a stop button tagged "stop". onPageFinished sets back and
 * forward enablement from the WebView history, hides progress and icon, clears the tag and shows
 * the refresh image, so the tag reads "stop" only between a start and its finish.
 */
package com.tencent.qq;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient
{
    final QQBrowserActivity activity;

    BrowserWebViewClient(QQBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        // History includes the new entry only once the page has finished, so back and forward are
        // enabled here rather than at start.
        this.activity.backButton.setEnabled(view.canGoBack());
        this.activity.forwardButton.setEnabled(view.canGoForward());
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.iconView.setVisibility(View.GONE);

        this.activity.expandButton.setTag(null);
        this.activity.expandButton.setImageDrawable(this.activity.getResources()
                                                                 .getDrawable(R.drawable.browser_refresh));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap facIcon)
    {
        super.onPageStarted(view, url, facIcon);

        /* Collapse soft keyboard */
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        QQBrowserActivity.lastUrl = url;

        this.activity.progressBar.setVisibility(View.VISIBLE);
        // Reset to 0 so a new load does not begin from the previous page's final progress.
        this.activity.progressBar.setProgress(0);
        this.activity.iconView.setVisibility(View.VISIBLE);

        this.activity.expandButton.setTag("stop");
        this.activity.expandButton.setImageDrawable(this.activity.getResources()
                                                                 .getDrawable(R.drawable.browser_stop));
    }

}
