package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class SettingRefreshHandler extends Handler {
    final SettingManagerActivity activity;

    SettingRefreshHandler(SettingManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.scrollToSection();
    }
}
