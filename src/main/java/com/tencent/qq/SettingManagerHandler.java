package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class SettingManagerHandler extends Handler {
    final SettingManagerActivity activity;

    SettingManagerHandler(SettingManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 36864: {
                if(SettingManagerActivity.settingDialog != null) {
                    SettingManagerActivity.settingDialog.cancel();
                    SettingManagerActivity.settingDialog = null;
                }

                this.activity.refreshAll();
                break;
            }
        }
    }
}
