package com.tencent.qq;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final QqActivity activity;

    CloseActivityClickListener(QqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        this.activity.finish();
    }
}
