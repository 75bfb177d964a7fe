/*
 * Touch listener that closes the input popup when a touch lands outside the view and reports that
 * event as consumed; any other action returns false.
 */
package com.tencent.qzone;

import android.view.MotionEvent;
import android.view.View;

class TouchHideListener implements View.OnTouchListener {
    final QZoneBaseActivity activity;

    TouchHideListener(QZoneBaseActivity activity2) {
        super();
        activity = activity2;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean flag = false;
        // ACTION_OUTSIDE
        if(motionEvent.getAction() == 4) {
            activity.closeInputPopup();
            flag = true;
        }

        return flag;
    }
}
