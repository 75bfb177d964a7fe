package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.QqProgressDialog;

class ThemeProgressClickListener implements View.OnClickListener {
    final ThemeSettingActivity activity;

    ThemeProgressClickListener(ThemeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        QqProgressDialog.downloadCancelled = true;
    }
}
