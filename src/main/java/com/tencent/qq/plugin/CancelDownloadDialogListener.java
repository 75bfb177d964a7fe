/*
 * Click handler that sets the download dialog's cancelled flag, so its worker stops writing and
 * deletes the partial file. It then dismisses and removes managed dialog 2 and finishes the
 * activity.
 */
package com.tencent.qq.plugin;

import android.view.View;

class CancelDownloadDialogListener implements
        android.view.View.OnClickListener {
    final PluginDialogActivity activity;
    final DownloadDialog dialog;

    CancelDownloadDialogListener(PluginDialogActivity pluginDialogActivity,
            DownloadDialog dialog1) {
        activity = pluginDialogActivity;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.cancelled = true;
        activity.dismissDialog(2);
        activity.removeDialog(2);
        activity.finish();
    }
}
