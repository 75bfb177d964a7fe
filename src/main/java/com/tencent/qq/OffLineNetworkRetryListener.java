/*
 * Confirm button for general login errors: it reattaches the controller's statusHandler to UICore
 * when one exists, then dismisses the offline dialog without logging out.
 */
package com.tencent.qq;

import android.view.View;

class OffLineNetworkRetryListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineNetworkRetryListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        if (this.handler.controller.statusHandler != null)
        {
            UICore.attachHandler(this.handler.controller.statusHandler);
        }

        this.handler.controller.dismissOffLineDialog();
    }
}
