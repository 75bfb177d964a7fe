package com.tencent.qq;

import android.view.View;

/**
 * Confirms switching to an installed skin: the choice is stored and the screen restarts with it.
 */
class ThemeApplyClickListener implements View.OnClickListener {
    final ThemeSettingActivity activity;
    final String pkgName;

    ThemeApplyClickListener(ThemeSettingActivity activity, String pkgName) {
        this.activity = activity;
        this.pkgName = pkgName;
    }

    @Override
    public void onClick(View v) {
        UICore.vibrateOnClick(v);
        activity.setSkin(pkgName);
    }
}
