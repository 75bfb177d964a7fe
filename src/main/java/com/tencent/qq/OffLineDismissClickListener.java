/*
 * Closes the controller's alert dialog and clears the field; alertDialog must still be set when
 * the click arrives.
 */
package com.tencent.qq;

import android.view.View;

class OffLineDismissClickListener implements View.OnClickListener
{
    final OffLineModeController controller;

    OffLineDismissClickListener(OffLineModeController controller)
    {
        this.controller = controller;
    }

    public void onClick(View arg0)
    {
        this.controller.alertDialog.dismiss();
        this.controller.alertDialog = null;
    }
}
