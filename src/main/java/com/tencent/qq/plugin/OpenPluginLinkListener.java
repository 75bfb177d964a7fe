/*
 * Click handler that asks PluginUtils for a launch intent built from the stored URL and starts it
 * when one is returned. A null URL or a null intent starts nothing, and the activity is finished
 * in every case.
 */
package com.tencent.qq.plugin;

import android.content.Intent;
import android.view.View;

class OpenPluginLinkListener implements android.view.View.OnClickListener {

    final PluginDialogActivity activity;
    final String url;

    OpenPluginLinkListener(PluginDialogActivity pluginDialogActivity,
            String s1) {
        activity = pluginDialogActivity;
        url = s1;
    }

    @Override
    public void onClick(View v) {
        if (url != null) {
            Intent intent = PluginUtils.getInstance(activity)
                    .getLaunchIntent(url);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        activity.finish();
    }
}
