/*
 * When its dialog is cancelled, marks the offline dialog as no longer shown and drops the
 * controller's waitingDialog reference.
 */
package com.tencent.qq;

import android.content.DialogInterface;

class OffLineDialogDismissListener
    implements DialogInterface.OnCancelListener
{
    final OffLineModeController controller;

    OffLineDialogDismissListener(OffLineModeController controller)
    {
        this.controller = controller;
    }

    public void onCancel(DialogInterface dialog)
    {
        this.controller.offLineDialogShown = false;
        this.controller.waitingDialog = null;
    }
}
