/*
 * Cancel listener that simply finishes the hosting activity, so backing out of the dialog also
 * closes the activity.
 */
package com.tencent.qq.plugin;

import android.content.DialogInterface;

class CancelFinishListener implements
        android.content.DialogInterface.OnCancelListener {
    final PluginDialogActivity activity;

    CancelFinishListener(PluginDialogActivity pluginDialogActivity) {
        activity = pluginDialogActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
