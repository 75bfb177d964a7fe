/*
 * Dialog button handler whose onClick does nothing; the held activity is not touched when the
 * button is pressed.
 */
package com.tencent.qzone;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final QZoneAppActivity activity;

    NoOpDialogListener(QZoneAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
