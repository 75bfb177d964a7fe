/*
 * Click handler that calls reportClient(true) through PluginUtils, then asks PluginUtils to
 * download and install from the stored URL, and finishes the activity after both calls.
 */
package com.tencent.qq.plugin;

import android.view.View;

class EnablePluginListener implements android.view.View.OnClickListener {

    final PluginDialogActivity activity;
    final String url;

    EnablePluginListener(PluginDialogActivity pluginDialogActivity, String s1) {
        activity = pluginDialogActivity;
        url = s1;
    }

    @Override
    public void onClick(View v) {
        PluginUtils.getInstance(activity).reportClient(true);
        PluginUtils.getInstance(activity).downloadAndInstall(url);
        activity.finish();
    }
}
