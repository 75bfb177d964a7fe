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
                QqDialog dialog = new QqDialog(this.activity, R.string.skin_dialog_title, 0, this.activity.getResources().getText(R.string.skin_load_failed).toString(), this.activity.getResources().getText(R.string.button_sure).toString(), null);
                dialog.show();
                break;
            }
        }
    }
}
