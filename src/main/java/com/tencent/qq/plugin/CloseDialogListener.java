/*
 * Click handler for managed dialog 4: it dismisses the dialog, removes it so a later showDialog(4)
 * creates it afresh, then finishes the activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class CloseDialogListener implements android.view.View.OnClickListener {
    final PluginDialogActivity activity;

    CloseDialogListener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(4);
        activity.removeDialog(4);
        activity.finish();
    }
}
