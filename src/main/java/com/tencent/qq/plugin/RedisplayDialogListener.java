/*
 * Click handler that removes managed dialog 2 and shows it again with the stored bundle, so the
 * dialog is rebuilt from that bundle instead of reused. The activity stays open.
 */
package com.tencent.qq.plugin;

import android.os.Bundle;
import android.view.View;

class RedisplayDialogListener implements android.view.View.OnClickListener {
    final PluginDialogActivity activity;
    final Bundle bundle;

    RedisplayDialogListener(PluginDialogActivity pluginDialogActivity,
            Bundle bundle1) {
        activity = pluginDialogActivity;
        bundle = bundle1;
    }

    @Override
    public void onClick(View v) {
        activity.removeDialog(2);
        activity.showDialog(2, bundle);
    }
}
