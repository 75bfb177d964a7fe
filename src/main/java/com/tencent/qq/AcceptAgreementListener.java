package com.tencent.qq;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AcceptAgreementListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    AcceptAgreementListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences preferences = this.activity.getSharedPreferences("accept", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("isAccepted", 1);
        editor.commit();
        this.activity.accepted = true;
        this.activity.startSplashThread();
    }
}
