/*
 * Click handler that dismisses managed dialog 3 and removes it, so a later show rebuilds it, then
 * finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class CloseDialog3Listener implements android.view.View.OnClickListener {
    final PluginDialogActivity activity;

    CloseDialog3Listener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(3);
        activity.removeDialog(3);
        activity.finish();
    }
}
