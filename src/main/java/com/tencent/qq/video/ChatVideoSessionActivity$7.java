package com.tencent.qq.video;

import com.tencent.gqq2010.core.im.QQ;

/**
 * Runs three minutes after connecting started. A call whose relay link is still not up by then
 * is given up.
 */
class ChatVideoSessionActivity$7
    implements Runnable
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$7(ChatVideoSessionActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        if (!activity.relayConnected)
        {
            QQ.videoController.closeVideo(ChatVideoSessionActivity.peerUid);
            QQ.videoController.endVideoSession(ChatVideoSessionActivity.peerUid, "视频连接超时");
            activity.finish();
        }
    }
}
