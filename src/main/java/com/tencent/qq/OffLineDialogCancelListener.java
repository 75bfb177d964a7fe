/*
 * When the offline dialog is cancelled, drops the controller's reference to it before logging out,
 * so the controller no longer points at the cancelled dialog.
 */
package com.tencent.qq;

import android.content.DialogInterface;

class OffLineDialogCancelListener
    implements DialogInterface.OnCancelListener
{
    final OffLineModeController controller;

    OffLineDialogCancelListener(OffLineModeController controller)
    {
        this.controller = controller;
    }

    public void onCancel(DialogInterface dialog)
    {
        this.controller.offLineDialog = null;
        this.controller.logout();
    }
}
