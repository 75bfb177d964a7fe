package com.tencent.qq;

import android.content.Intent;

import com.tencent.log.ExceptionHandler;
import com.tencent.log.UploadDataHandle;

class SplashPostRunnable implements Runnable {
    final SplashDelayThread thread;

    SplashPostRunnable(SplashDelayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        UICore.getInstance().setContext(this.thread.activity);
        UICore.getInstance().setLoggedOut(false);
        UICore.getInstance().initAccount();
        UploadDataHandle.init(this.thread.activity);
        ExceptionHandler.init(this.thread.activity);
        Intent intent = new Intent(this.thread.activity.getApplicationContext(), QQService_2.class);
        this.thread.activity.startService(intent);
        OffLineModeController.getInstance().autoLogin(this.thread.activity);
    }
}
