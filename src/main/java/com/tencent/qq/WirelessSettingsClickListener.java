/*
 * On click, gives vibration feedback and opens the system wireless settings screen from the chat
 * activity through the platform's WIRELESS_SETTINGS action.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;

class WirelessSettingsClickListener implements View.OnClickListener
{
    final ChatWindowsActivity activity;

    WirelessSettingsClickListener(ChatWindowsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        UICore.vibrateOnClick(view);
        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
        activity.startActivity(intent);
    }
}
