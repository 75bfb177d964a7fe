/*
 * Dialog button handler that calls releaseData, sets result code 464646 and finishes the activity;
 * the data is released before the activity closes.
 */
package com.tencent.qzone;

import android.content.DialogInterface;

class ClearAndExitListener implements DialogInterface.OnClickListener {
    final QZoneAppActivity activity;

    ClearAndExitListener(QZoneAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.releaseData();
        activity.setResult(464646);
        activity.finish();
    }
}
