/*
 * Settings button of the network error dialog: it logs out through the controller first, then
 * starts NothingActivity from uiContext, so the new screen opens after the session has ended.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;

class OffLineSettingsClickListener implements View.OnClickListener
{
    final OffLineLoginHandler handler;

    OffLineSettingsClickListener(OffLineLoginHandler handler)
    {
        this.handler = handler;
    }

    public void onClick(View o)
    {
        this.handler.controller.logout();

        Intent settingIntent = new Intent(this.handler.controller.uiContext,
                NothingActivity.class);
        this.handler.controller.uiContext.startActivity(settingIntent);
    }
}
