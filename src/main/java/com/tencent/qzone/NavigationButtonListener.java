/*
 * Routes clicks from four views held by the owning activity to its web view, matching each by
 * identity: three of them call goBack, goForward and reload, and the fourth blanks the page and
 * swaps the web views out for the app list and top bar.
 */
package com.tencent.qzone;

import android.view.View;

/**
 * 导航按钮的Listener。<br>
 *
 */
class NavigationButtonListener implements View.OnClickListener {
	
	final QZoneAppActivity activity;
	
    NavigationButtonListener(QZoneAppActivity appActivity) {
        activity = appActivity;
    }

    /**
     * 处理不同按钮的事件。
     * @param view 点击相应的View。
     */
    @Override
    public void onClick(View view) {

        if (view == activity.backIcon) {
            activity.webView.goBack();
        } else if (view == activity.homeIcon) {
            activity.webView.goForward();
        } else if (view == activity.exitIcon) {
            activity.webView.reload();
        } else if (view == activity.refreshIcon) {
            // Loading a single-space page before hiding replaces the old content, so the web view
            // holds none of it while the app list is showing.
            activity.webView.loadData(" ", "", "");
            activity.webView.setVisibility(View.GONE);
            activity.webContainer.setVisibility(View.GONE);
            activity.appListView.setVisibility(View.VISIBLE);
            activity.topBarLayout.setVisibility(View.VISIBLE);
        }
    }
}
