/*
 * Handler that applies the download worker's messages on the looper it was created on. Message 0
 * refreshes the status text and bar, and 5 sets the bar maximum. Message 1 shows dialog 3 with the
 * file path unless the download was cancelled, 2 shows dialog 4 with the download URL, and 4 marks
 * the dialog cancelled.
 */
package com.tencent.qq.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

// Referenced classes of package com.tencent.qq.plugin:
//            DownloadDialog, PluginDialogActivity

class DownloadDialogHandler extends Handler {
    final DownloadDialog dialog;

    DownloadDialogHandler(DownloadDialog downloaddialog) {
        super();
        dialog = downloaddialog;
    }

    @Override
    public void dispatchMessage(Message message) {
        switch (message.what) {
            case 0:
                // Prefixes a fixed label to the worker's latest progress text.
                dialog.statusView.setText((new StringBuilder("\u6b63\u5728\u4e0b\u8f7d")).append(
                        dialog.progressText).toString());
                dialog.progressBar.setProgress(dialog.activity.downloadProgress);
                break;
            case 1:
                // Checked again here because cancellation can happen during the one-second delay
                // before this message is delivered.
                if (!dialog.cancelled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filepath", (String) message.obj);
                    dialog.activity.showDialog(3, bundle);
                }
                break;
            case 2:
                Bundle bundle1 = new Bundle();
                // Dialog 4 receives the same URL the failed download used.
                bundle1.putString("downloadurl", dialog.downloadUrl);
                dialog.activity.showDialog(4, bundle1);
                break;
            case 3:
            default:
                break;
            case 4:
                dialog.cancelled = true;
                break;
            case 5:
                // The message object must be an Integer, as sent by the worker on its first read.
                dialog.progressBar.setMax((Integer) message.obj);
                break;
        }
    }

}
