/*
 * Click handler that opens a stored URL. It first tries a custom browser VIEW action and, if
 * starting that throws, falls back to the standard Android VIEW action. The hosting activity is
 * finished whether or not a URL was set.
 */
package com.tencent.qq.plugin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BrowserLinkListener implements android.view.View.OnClickListener {

    final PluginDialogActivity activity;
    final String url;

    BrowserLinkListener(PluginDialogActivity pluginDialogActivity, String s1) {
        activity = pluginDialogActivity;
        url = s1;
    }

    @Override
    public void onClick(View v) {
        // With a null URL nothing is launched, but the activity is still finished below.
        if (url != null) {
            try {
                Intent intent1 = new Intent("com.tencent.QQBrowser.action.VIEW",
                        Uri.parse(url));
                activity.startActivity(intent1);
            } catch (Exception e) {
                Intent intent2 = new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                activity.startActivity(intent2);
            }
        }
        activity.finish();
    }
}
