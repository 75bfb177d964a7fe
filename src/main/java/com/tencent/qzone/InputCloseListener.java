/*
 * Click handler that forwards every click, whatever view was clicked, to the activity's
 * closeInputPopup.
 */
package com.tencent.qzone;

import android.view.View;

class InputCloseListener implements View.OnClickListener {
    final QZoneBaseActivity activity;

    InputCloseListener(QZoneBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeInputPopup();
    }
}
