/*
 * Tracks device rotation and stores it in the capture activity's lastOrientation field, rounded to
 * the nearest quarter turn.
 */
package com.tencent.qq;

import android.content.Context;
import android.view.OrientationEventListener;

class CaptureOrientationListener extends OrientationEventListener
{
    final CameraCapture capture;

    CaptureOrientationListener(CameraCapture capture, Context context, int rateType)
    {
        super(context, rateType);
        this.capture = capture;
    }

    // 将角度归整为 0/90/180/270
    public void onOrientationChanged(int orientation)
    {
        // An unknown reading returns early, so the last stored quadrant is kept.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        // For example, 320 and 30 map to 0, 100 maps to 90, 200 maps to 180, and 300 maps to 270.
        if ((orientation > 314) || (orientation < 45))
            capture.lastOrientation = 0;
        else if ((orientation > 44) && (orientation < 135))
            capture.lastOrientation = 90;
        else if ((orientation > 134) && (orientation < 225))
            capture.lastOrientation = 180;
        else
            capture.lastOrientation = 270;
    }
}
