package com.tencent.qq;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;

class CancelExitListener implements DialogInterface.OnCancelListener {
    final SplashActivity activity;

    CancelExitListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((Activity)this.activity.hostContext).finish();
        Process.killProcess(Process.myPid());
    }
}
