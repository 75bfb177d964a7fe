package com.tencent.qq;

class SplashDelayThread extends Thread {
    final SplashActivity activity;

    SplashDelayThread(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        }
        catch(InterruptedException e) {
        }

        this.activity.initApp();
        if(!this.activity.threadPaused) {
            this.activity.runOnUiThread(new SplashPostRunnable(this));
        }
    }
}
