package com.tencent.qq;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

final class SettingDismissListener implements DialogInterface.OnDismissListener {
    final Context context;

    SettingDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if((this.context instanceof SettingManagerActivity)) {
            ((TextView)(((SettingManagerActivity)this.context).findViewById(R.id.human_btn_id))).setText(UICore.getInstance().getCurrentStateText());
        }

        SettingManagerActivity.settingDialog = null;
    }
}
