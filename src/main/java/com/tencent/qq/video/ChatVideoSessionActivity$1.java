/*
 * Turns orientation sensor angles into one of four camera rotations, sets that rotation on the
 * shared camera and passes the camera's resulting rotation to the owning activity's imageRotation.
 */
package com.tencent.qq.video;

import android.content.Context;
import android.view.OrientationEventListener;

import com.tencent.gqq2010.core.im.QQ;

class ChatVideoSessionActivity$1
    extends OrientationEventListener
{
    final ChatVideoSessionActivity activity;
    
    ChatVideoSessionActivity$1(ChatVideoSessionActivity activity, Context context, int rate)
    {
        super(context, rate);
        this.activity = activity;
    }
    
    public void onOrientationChanged(int orientation)
    {
        // Buckets the angle into quadrants centred on 0, 90, 180 and 270, for example 320 gives 0
        // and 100 gives 90. ORIENTATION_UNKNOWN (-1), a device lying flat, keeps the last rotation.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        // The bounds are inclusive quadrants: 315 through 44 give 0, 45 through 134 give 90, 135
        // through 224 give 180, and 225 through 314 fall to the else branch as 270.
        if (orientation > 314 || orientation < 45)
        {
            QQ.videoController.getCamera().setRotation(0);
        }
        else if (orientation > 44 && orientation < 135)
        {
            QQ.videoController.getCamera().setRotation(90);
        }
        else if (orientation > 134 && orientation < 225)
        {
            QQ.videoController.getCamera().setRotation(180);
        }
        else
        {
            QQ.videoController.getCamera().setRotation(270);
        }
        activity.imageRotation(QQ.videoController.getCamera().getRotation());
    }
}
