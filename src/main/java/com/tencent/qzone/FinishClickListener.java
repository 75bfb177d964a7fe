/*
 * Click handler that simply finishes the single-photo activity, closing that screen.
 */
package com.tencent.qzone;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final QZoneSinglePhotoActivity activity;

    FinishClickListener(QZoneSinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
