/*
 * Dialog button handler that just dismisses the dialog whose button was pressed and leaves the
 * activity unchanged.
 */
package com.tencent.qzone;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final QZoneBaseActivity activity;

    DismissDialogListener(QZoneBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
