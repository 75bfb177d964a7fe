/*
 * Confirm button of the login-failed dialog: it logs out through the controller.
 */
package com.tencent.qq;

import android.view.View;

class OffLineDialogOkListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineDialogOkListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        this.handler.controller.logout();
    }
}
