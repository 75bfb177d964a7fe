/*
 * Click handler that calls reportClient(false) through PluginUtils, then dismisses and removes
 * managed dialog 5 before finishing the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class DisablePluginListener implements android.view.View.OnClickListener {

    final PluginDialogActivity activity;

    DisablePluginListener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        PluginUtils.getInstance(activity).reportClient(false);
        activity.dismissDialog(5);
        activity.removeDialog(5);
        activity.finish();
    }
}
