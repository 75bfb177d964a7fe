/*
 * Click handler that calls dismissLoadingToast, sets result code 727272 and then finishes the
 * activity, so its caller receives that code.
 */
package com.tencent.qzone;

import android.view.View;

class CancelExitListener implements View.OnClickListener {
    final QZoneAppActivity activity;

    CancelExitListener(QZoneAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissLoadingToast();
        activity.setResult(727272);
        activity.finish();
    }
}
