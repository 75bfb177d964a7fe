package com.tencent.qzone;

import android.view.View;

/**
 * Opens the activity's options menu from a button.
 */
class OptionsMenuListener implements View.OnClickListener {
    final QZoneSinglePhotoActivity activity;

    OptionsMenuListener(QZoneSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openOptionsMenu();
    }
}
