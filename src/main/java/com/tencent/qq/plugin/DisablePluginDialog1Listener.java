/*
 * Click handler that calls reportClient(false) on the PluginUtils instance for this activity. It
 * then dismisses and removes managed dialog 1 and finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class DisablePluginDialog1Listener implements
        android.view.View.OnClickListener {
    final PluginDialogActivity activity;

    DisablePluginDialog1Listener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        PluginUtils.getInstance(activity).reportClient(false);
        activity.dismissDialog(1);
        activity.removeDialog(1);
        activity.finish();
    }
}
