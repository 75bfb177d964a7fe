package com.tencent.qq;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the last touch on a buddy row in lastTouchEvent; the touch is not consumed, so the row's
 * own click handling still runs.
 */
class ContactListItemTouchListener implements View.OnTouchListener {
    final ContactListActivity activity;

    ContactListItemTouchListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.lastTouchEvent = MotionEvent.obtain(event);
        return false;
    }
}
