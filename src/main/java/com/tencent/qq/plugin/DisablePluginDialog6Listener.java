/*
 * Click handler that calls reportClient(false) on the PluginUtils instance for this activity. It
 * then dismisses and removes managed dialog 6 and finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class DisablePluginDialog6Listener implements
        android.view.View.OnClickListener {
    final PluginDialogActivity activity;

    DisablePluginDialog6Listener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        PluginUtils.getInstance(activity).reportClient(false);
        activity.dismissDialog(6);
        activity.removeDialog(6);
        activity.finish();
    }
}
