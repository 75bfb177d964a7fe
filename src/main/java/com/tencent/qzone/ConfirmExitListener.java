/*
 * Click handler that calls dismissLoadingToast, sets result code 717171 and finishes the activity,
 * returning that code to the caller.
 */
package com.tencent.qzone;

import android.view.View;

class ConfirmExitListener implements View.OnClickListener {
    final QZoneAppActivity activity;

    ConfirmExitListener(QZoneAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissLoadingToast();
        activity.setResult(717171);
        activity.finish();
    }
}
