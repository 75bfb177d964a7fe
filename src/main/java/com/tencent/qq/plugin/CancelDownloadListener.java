/*
 * Click handler that sets the download dialog's cancelled flag, which the download loop checks on
 * each chunk. It then finishes the activity without dismissing any managed dialog itself.
 */
package com.tencent.qq.plugin;

import android.view.View;

class CancelDownloadListener implements android.view.View.OnClickListener {

    final PluginDialogActivity activity;
    final DownloadDialog dialog;

    CancelDownloadListener(PluginDialogActivity pluginDialogActivity,
            DownloadDialog dialog1) {
        activity = pluginDialogActivity;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.cancelled = true;
        activity.finish();
    }
}
