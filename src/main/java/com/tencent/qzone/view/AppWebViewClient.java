/*
 * WebViewClient for the app view that keeps a reference to it and leaves URL loading to the
 * default handling.
 */
package com.tencent.qzone.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AppWebViewClient extends WebViewClient {
	final QZoneAppView appView;

	AppWebViewClient(QZoneAppView appView) {
		this.appView = appView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
