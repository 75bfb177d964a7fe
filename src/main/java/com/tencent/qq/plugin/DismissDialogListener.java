/*
 * Click handler for managed dialog 0: it dismisses the dialog, removes it so it is rebuilt next
 * time, and finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class DismissDialogListener implements android.view.View.OnClickListener {
    final PluginDialogActivity activity;

    DismissDialogListener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(0);
        activity.removeDialog(0);
        activity.finish();
    }
}
