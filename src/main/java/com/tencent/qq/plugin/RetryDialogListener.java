/*
 * Click handler that dismisses dialog 4, removes dialogs 2 and 4, and then shows dialog 2 with the
 * stored bundle. Removing dialog 2 first forces onCreateDialog to build a fresh instance rather
 * than reuse the cached one.
 */
package com.tencent.qq.plugin;

import android.os.Bundle;
import android.view.View;

class RetryDialogListener implements android.view.View.OnClickListener {
    final PluginDialogActivity activity;
    final Bundle bundle;

    RetryDialogListener(PluginDialogActivity pluginDialogActivity,
            Bundle bundle1) {
        activity = pluginDialogActivity;
        bundle = bundle1;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(4);
        activity.removeDialog(2);
        activity.removeDialog(4);
        activity.showDialog(2, bundle);
    }
}
