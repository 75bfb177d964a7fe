package com.tencent.qq.video;

import android.view.View;

import com.tencent.gqq2010.core.im.QQ;

/**
 * "Yes" in the quit dialog: hangs up with the buddy and leaves the video screen.
 */
class ChatVideoSessionActivity$6
    implements View.OnClickListener
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$6(ChatVideoSessionActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        QQ.videoController.closeVideo(ChatVideoSessionActivity.peerUid);
        QQ.videoController.endVideoSession(ChatVideoSessionActivity.peerUid, null);
        activity.finish();
    }
}
