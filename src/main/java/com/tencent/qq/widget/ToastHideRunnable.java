/*
 * Detaches the toast window's view, then clears the shared current-toast reference, whichever
 * toast it points to.
 */
package com.tencent.qq.widget;

class ToastHideRunnable implements Runnable {
    final ToastWindow owner;

    ToastHideRunnable(ToastWindow toastWindow) {
        owner = toastWindow;
    }

    @Override
    public void run() {
        owner.removeViewFromWindow();
        if (QqToast.currentToast != null) {
            QqToast.currentToast = null;
        }
    }
}
