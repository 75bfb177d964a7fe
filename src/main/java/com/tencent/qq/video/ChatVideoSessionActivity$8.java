/*
 * Hides the hint but keeps its layout space (INVISIBLE, not GONE); when hintView is null the run
 * does nothing.
 */
package com.tencent.qq.video;

import android.view.View;

/**
 * Hides the hint after its display time.
 */
class ChatVideoSessionActivity$8
    implements Runnable
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$8(ChatVideoSessionActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        if (activity.hintView != null)
        {
            activity.hintView.setVisibility(View.INVISIBLE);
        }
    }
}
