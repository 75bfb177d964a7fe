package com.tencent.qq;

import android.content.DialogInterface;
import android.os.Process;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    ExitOnClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        Process.killProcess(Process.myPid());
    }
}
