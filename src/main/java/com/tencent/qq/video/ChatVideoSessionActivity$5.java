package com.tencent.qq.video;

import android.view.View;

/**
 * "No" in the quit dialog: the call goes on. The dialog has closed itself, and $4 lets it be
 * opened again.
 */
class ChatVideoSessionActivity$5
    implements View.OnClickListener
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$5(ChatVideoSessionActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
    }
}
