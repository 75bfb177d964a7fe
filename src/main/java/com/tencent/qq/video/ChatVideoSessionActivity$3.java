package com.tencent.qq.video;

import android.widget.FrameLayout;

/**
 * Wires the controls of the video screen once its frames are in place: leaving the call, swapping
 * the two frames, closing the hint and muting. The hint is shown for a few seconds.
 */
class ChatVideoSessionActivity$3
    extends Thread
{
    final ChatVideoSessionActivity activity;
    final FrameLayout localFrame;
    final FrameLayout remoteFrame;

    ChatVideoSessionActivity$3(ChatVideoSessionActivity activity, FrameLayout localFrame, FrameLayout remoteFrame)
    {
        this.activity = activity;
        this.localFrame = localFrame;
        this.remoteFrame = remoteFrame;
    }

    public void run()
    {
        activity.leftControlLayout.setOnClickListener(new ChatVideoSessionActivity$3$1(this));
        localFrame.setOnClickListener(new ChatVideoSessionActivity$3$2(this));
        activity.topControlLayout.setOnClickListener(new ChatVideoSessionActivity$3$3(this));
        activity.speakerToggleButton.setOnClickListener(new ChatVideoSessionActivity$3$4(this));
        activity.hintHandler.removeCallbacks(activity.hintTask);
        activity.hintHandler.postDelayed(activity.hintTask, 5000);
    }
}
