/*
 * Animates a toast's gray progress drawable every 100 ms and cancels the toast at the timeout. The
 * first message must be sent from elsewhere.
 */
package com.tencent.qq.widget;

import android.os.Handler;
import android.os.Message;

class ToastCountdownHandler extends Handler {
    private int progress = 0;
    private QqToast toast = null;
    private int timeoutMs = 120000; //超时时间 2分钟
    private int elapsedMs = 0;

    public ToastCountdownHandler(QqToast thetoast) {
        this.toast = thetoast;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (toast != null) {
            if (elapsedMs >= timeoutMs) {
                this.toast.cancel();
            } else {
                progress += 500;
                // The level steps by 500 and wraps: 10000 stays, and the next tick gives 10500,
                // then 500, so one cycle takes 20 ticks.
                if (progress > 10000) {
                    progress -= 10000.0f;
                }
                // Reposting stops once the toast is hidden; 1200 ticks of 100 reach the timeout.
                if (this.toast.isShowing()) {
                    toast.getView().findViewById(R.id.dialogGrayProgress)
                        .getBackground().setLevel(progress);
                    sendEmptyMessageDelayed(0, 100);
                }
                elapsedMs += 100;
            }
        }
    };
}
