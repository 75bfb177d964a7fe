/*
 * Click handler that swaps which frame shows the camera preview and which shows the remote
 * picture, then restarts the camera preview.
 */
package com.tencent.qq.video;

import android.view.View;

import com.tencent.gqq2010.core.im.QQ;

class ChatVideoSessionActivity$3$2
    implements View.OnClickListener
{
    final ChatVideoSessionActivity$3 owner;
    
    ChatVideoSessionActivity$3$2(ChatVideoSessionActivity$3 owner)
    {
        this.owner = owner;
    }
    
    public void onClick(View view)
    {
        // The call-active flag is cleared during the swap and set back afterwards only if it was
        // set before, so an inactive call stays inactive.
        boolean isCallActive = QQ.videoController.isCallActive();
        QQ.videoController.setCallActive(false);
        View child = owner.localFrame.getChildAt(0);
        owner.localFrame.removeAllViews();
        owner.remoteFrame.removeAllViews();
        // Example: if the local frame holds the preview, the preview moves to the remote frame and
        // the remote view into the local frame; otherwise the original placement is restored.
        if (child == owner.activity.localPreview)
        {
            owner.localFrame.addView(owner.activity.remoteView);
            owner.remoteFrame.addView(owner.activity.localPreview);
            // Before the relay connects, the visible placeholder and label are the ones sized to
            // the frame that now holds the remote view.
            if (!owner.activity.relayConnected)
            {
                owner.activity.remotePlaceholder.setVisibility(View.INVISIBLE);
                owner.activity.remoteLabel.setVisibility(View.INVISIBLE);
                owner.activity.localPlaceholder.setVisibility(View.VISIBLE);
                owner.activity.localLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            owner.localFrame.addView(owner.activity.localPreview);
            owner.remoteFrame.addView(owner.activity.remoteView);
            if (!owner.activity.relayConnected)
            {
                owner.activity.remotePlaceholder.setVisibility(View.VISIBLE);
                owner.activity.remoteLabel.setVisibility(View.VISIBLE);
                owner.activity.localPlaceholder.setVisibility(View.INVISIBLE);
                owner.activity.localLabel.setVisibility(View.INVISIBLE);
            }
        }
        QQ.videoController.getCamera().restartPreview();
        if (isCallActive)
            QQ.videoController.setCallActive(true);
    }
}
