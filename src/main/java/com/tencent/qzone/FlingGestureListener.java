/*
 * Turns horizontal flings on the single-photo screen into gallery moves of one item.
 */
package com.tencent.qzone;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final QZoneSinglePhotoActivity activity;

    FlingGestureListener(QZoneSinglePhotoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        if(activity.gallery != null) {
            int i = activity.gallery.getSelectedItemPosition();
            // Null events end handling with false.
            if(motionevent == null || motionevent1 == null) return false;
            // A fling counts only if it travels more than 120 pixels in x and its x velocity
            // exceeds 200 in magnitude. A leftward fling (start x minus end x above 120) selects
            // the next item, and a rightward one selects the previous.
            if(motionevent.getX() - motionevent1.getX() <= 120F || Math.abs(f) <= 200F) {
                if(motionevent1.getX() - motionevent.getX() > 120F && Math.abs(f) > 200F) {
                    // The index is clamped at 0 here and at count minus 1 below, so at either end
                    // the selection stays put but the fling still returns true.
                    if(i > 0) i--;
                    activity.gallery.setSelection(i);
                    return true;
                }
            } else {
                if(i < activity.gallery.getCount() - 1)
                    i++;
                activity.gallery.setSelection(i);
                return true;
            }
        }
        return false;
    }
}
