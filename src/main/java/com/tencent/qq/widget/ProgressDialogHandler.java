/*
 * Applies progress-dialog updates on the handler's thread. Code 0 redraws the stored text and
 * value, 3 sets the bar maximum from an Integer in obj, and -10 cancels the download.
 */
package com.tencent.qq.widget;

import android.os.Handler;
import android.os.Message;

class ProgressDialogHandler extends Handler {
    final QqProgressDialog dialog;

    ProgressDialogHandler(QqProgressDialog qqprogressdialog) {
        dialog = qqprogressdialog;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0: {
            dialog.updateProgress(dialog.progressText, dialog.progress);
            break;
        }
        case 3: {
            dialog.maxValue = Integer
                .valueOf(((Integer) message.obj).intValue());
            dialog.progressBar.setMax(dialog.maxValue);
            break;
        }
        case -10: {
            dialog.dismiss();
            // The shared flag is set before -1 is sent, so the completion handler sees it when it
            // runs.
            QqProgressDialog.downloadCancelled = true;
            dialog.completionHandler.sendEmptyMessage(-1);
            break;
        }
        }
    }
}
