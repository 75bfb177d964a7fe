package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.widget.QqDialog;

class ThemeSettingHandler extends Handler {
    final ThemeSettingActivity activity;

    ThemeSettingHandler(ThemeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 0: {
                this.activity.showDeleteSkinDialog();
                break;
            }
            case -1: {
                QqDialog dialog = new QqDialog(this.activity, 2131296279, 0, this.activity.getResources().getText(2131296280).toString(), this.activity.getResources().getText(2131296282).toString(), null);
                dialog.show();
                break;
            }
        }
    }
}
