/*
 * Starts a video session on the chat activity when clicked, passing true; the foreground branch
 * and the background branch make the same call, and neither gives vibration feedback.
 */
package com.tencent.qq;

import android.view.View;

class ChatToggleClickListener implements View.OnClickListener
{
    final ChatWindowsActivity activity;

    ChatToggleClickListener(ChatWindowsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if (!UICore.getInstance().foreground)
        {
            activity.startVideoSession(true);
            return;
        }
        activity.startVideoSession(true);
    }
}
