/*
 * Negative button of the network-settings error dialog: it logs out through the controller.
 */
package com.tencent.qq;

import android.view.View;

class OffLineDialogCloseListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineDialogCloseListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        this.handler.controller.logout();
    }
}
