/*
 * Posted by the offline check thread once the service is up: it opens MainActivity in offline mode
 * and finishes the launching activity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and
 * drops any screens above it.
 */
package com.tencent.qq;

import android.content.Intent;

class MainActivityStartRunnable implements Runnable
{
    final OffLineCheckThread thread;

    MainActivityStartRunnable(OffLineCheckThread thread)
    {
        this.thread = thread;
    }

    public void run()
    {
        Intent i = new Intent(this.thread.activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("offline", true);
        // Bit 0x400 of the controller's loginFlags becomes the autologin extra and bit 2 the
        // hidstatus extra; for example, flags 0x402 set both to true.
        i.putExtra("autologin",
            (this.thread.controller.loginFlags & 0x400) != 0);
        i.putExtra("hidstatus",
            (this.thread.controller.loginFlags & 2) != 0);
        this.thread.activity.startActivity(i);
        this.thread.activity.finish();
    }
}
