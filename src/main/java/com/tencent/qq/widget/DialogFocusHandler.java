/*
 * On message 10, focuses the dialog's input field and opens the soft keyboard for it; other
 * message codes do nothing.
 */
package com.tencent.qq.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

class DialogFocusHandler extends Handler {
    final QqDialog dialog;

    DialogFocusHandler(QqDialog qqdialog) {
        dialog = qqdialog;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 10: {
            EditText edittext = (EditText) dialog
                .findViewById(((QqDialog) dialog).inputId);
            // Focus comes first, because the keyboard is shown for the focused view.
            edittext.requestFocus();
            ((QqDialog) dialog).inputMethodManager.showSoftInput(edittext, 0);
            break;
        }
        }
    }
}
