package com.tencent.qq.video;

import android.content.Context;

import com.tencent.qq.QQMessageHandler;

/**
 * The video screen's handler for new-message events (the blinking icon of the last record).
 */
class ChatVideoSessionActivity$9
    extends QQMessageHandler
{
    final ChatVideoSessionActivity activity;

    ChatVideoSessionActivity$9(ChatVideoSessionActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }
}
