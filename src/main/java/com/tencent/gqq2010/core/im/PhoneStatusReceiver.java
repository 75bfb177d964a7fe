package com.tencent.gqq2010.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state (TelephonyManager.ACTION_PHONE_STATE_CHANGED; needs the
 * READ_PHONE_STATE permission). During a call the mobile data link may be held, so the login
 * steps are paused and their timeouts do not run out; they go on when the call ends.
 */
public class PhoneStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                || QQManager.qq == null) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            QQManager.qq.resumeNetwork();
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                || TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            QQManager.qq.pauseNetwork();
        }
    }
}
