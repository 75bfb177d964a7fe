/*
 * Finishes the given uninstall-tip activity on the handler's thread as soon as any message
 * arrives, whatever its what code or contents.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class ActivityFinishHandler extends Handler {
    final UsingSkinUninstallTipActivity activity;
    ActivityFinishHandler(UsingSkinUninstallTipActivity activity) { this.activity = activity; }
    public void handleMessage(Message message)
    {
        activity.finish();
    }
}
