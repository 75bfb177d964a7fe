/*
 * Click handler that shows the publish activity's photoDialog, whichever view was clicked.
 */
package com.tencent.qzone;

import android.view.View;

class ShowPickerListener implements View.OnClickListener {
    final QZonePublishMoodActivity activity;

    ShowPickerListener(QZonePublishMoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.photoDialog.show();
    }
}
