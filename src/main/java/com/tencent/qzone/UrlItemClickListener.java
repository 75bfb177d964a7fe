/*
 * Opens the tapped app's URL in the embedded web view. It builds the URL with the user's id and
 * session, swaps the list and top bar for the web view, and loads the URL.
 */
package com.tencent.qzone;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.qzone.datamodel.QZoneCheckData;

class UrlItemClickListener implements AdapterView.OnItemClickListener {
    final QZoneAppActivity activity;

    UrlItemClickListener(QZoneAppActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        QZoneAppActivity.lastUrl = null;
        // Only positions below itemCount have a URL; other rows leave lastUrl null.
        if(i < activity.adapter.itemCount) {
            QZoneAppActivity.lastUrl = activity.appUrls[i];
            // After a trailing "?" the parameters are appended directly; otherwise they are joined
            // with "&", e.g. "a?" becomes "a?B_UID=...&sid=...".
            if(QZoneAppActivity.lastUrl.endsWith("?"))
                QZoneAppActivity.lastUrl = (new StringBuilder()).append(QZoneAppActivity.lastUrl).append("B_UID=").append(QZoneCheckData.getInstance().getUin()).append("&sid=").append(QZoneCheckData.getInstance().getSid()).toString();
            else
                QZoneAppActivity.lastUrl = (new StringBuilder()).append(QZoneAppActivity.lastUrl).append("&B_UID=").append(QZoneCheckData.getInstance().getUin()).append("&sid=").append(QZoneCheckData.getInstance().getSid()).toString();
        }
        // 0 (View.VISIBLE) shows both web views and 8 (View.GONE) hides the list and top bar.
        activity.webView.setVisibility(0);
        activity.webContainer.setVisibility(0);
        activity.appListView.setVisibility(8);
        activity.topBarLayout.setVisibility(8);
        // isWebShowing makes the page client clear history when the first page finishes. Both nav
        // icons stay disabled until then.
        activity.isWebShowing = true;
        activity.backIcon.setEnabled(false);
        activity.homeIcon.setEnabled(false);
        activity.webView.loadUrl(QZoneAppActivity.lastUrl);
    }
}
