/*
 * Broadcast receiver that, for every intent it receives, asks Tools to refresh its recorded SD
 * card state.
 */
package com.tencent.qq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qq.utils.Tools;

public class SdcardBroadcastReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        Tools.refreshSdcardState();        
    }
}
