package com.tencent.qq;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable {
    final QQMessageHandler handler;
    final AnimationDrawable drawable;

    AnimationStarter(QQMessageHandler handler, AnimationDrawable drawable) {
        this.handler = handler;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        this.drawable.start();
    }
}
