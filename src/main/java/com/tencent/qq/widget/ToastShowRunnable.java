/*
 * Attaches the owner's toast view to its window when run.
 */
package com.tencent.qq.widget;

class ToastShowRunnable implements Runnable {
    final ToastWindow owner;

    ToastShowRunnable(ToastWindow toastWindow) {
        owner = toastWindow;
    }

    @Override
    public void run() {
        owner.addViewToWindow();
    }
}
