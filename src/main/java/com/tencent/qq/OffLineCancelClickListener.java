/*
 * Cancel button of the session-invalid dialog: it logs out through the offline controller.
 */
package com.tencent.qq;

import android.view.View;

class OffLineCancelClickListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineCancelClickListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        this.handler.controller.logout();
    }
}
