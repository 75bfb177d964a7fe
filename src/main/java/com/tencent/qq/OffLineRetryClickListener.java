/*
 * Retry button of the session-invalid dialog: it logs the core session out first, so relogin(true)
 * starts from a logged-out state.
 */
package com.tencent.qq;

import android.view.View;

class OffLineRetryClickListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineRetryClickListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        UICore.getQQ().logout();
        this.handler.controller.relogin(true);
    }
}
