/*
 * Click handler that passes the stored value, unchanged and even if null, to the activity's
 * openFile and then finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class InstallPluginListener implements View.OnClickListener {

    final PluginDialogActivity activity;
    final String url;

    InstallPluginListener(PluginDialogActivity pluginDialogActivity,
            String s1) {
        activity = pluginDialogActivity;
        url = s1;
    }

    @Override
    public void onClick(View v) {
        activity.openFile(url);
        activity.finish();
    }
}
